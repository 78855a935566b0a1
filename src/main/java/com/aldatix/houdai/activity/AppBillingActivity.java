/*
 * Shows the purchase dialog fragment for an in-app billing flow and reports a screen view to
 * Google Analytics. BuyIntentCallback builds the Intent that starts this activity, packing package
 * name, product id and developer payload as extras. onCreate reads the same three extras back and
 * hands them to AppBillingBuyDlg.newInstance. onStart separately re-reads the package name on a
 * worker thread to tag the analytics screen event with a serial head.
 */
package com.aldatix.houdai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.billingdialog.AppBillingBuyDlg;
import com.aldatix.houdai.billingdialog.BillingKey;
import com.aldatix.houdai.util.AllProductListUtil;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentLogic;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;

/**
 * 課金ダイアログを表示するActivityクラス
 * 
 */
public class AppBillingActivity extends RoboFragmentActivity {

	// LogCat Tag
	private static final String TAG = AppBillingActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Start onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app_billing);
		// The three values stay null when there is no Intent, and getStringExtra yields null for a
		// missing extra, so the dialog can receive null arguments.
		String packageName = null;
		String productId = null;
		String payload = null;
		Intent intent = getIntent();
		if (intent != null) {
			packageName = intent.getStringExtra(BillingKey.BillingBuyDlgKey.BUNDLE_PACKAGE_NAME
					.getKey());
			productId = intent.getStringExtra(BillingKey.BillingBuyDlgKey.BUNDLE_PRODUCT_ID
					.getKey());
			payload = intent.getStringExtra(BillingKey.BillingBuyDlgKey.BUNDLE_DEVELOPER_PAYLOAD
					.getKey());
		}
		
		AppBillingBuyDlg dlg = AppBillingBuyDlg.newInstance(packageName, productId, payload);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		FragmentManager fm = getSupportFragmentManager();
		// Every fragment already attached is removed in the same transaction that adds the dialog,
		// so a dialog restored by the FragmentManager after re-creation does not stay under the
		// new one.
		List<Fragment> fragments = fm.getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				ft.remove(fragment);
			}
		}
		ft.add(dlg, "appBillingBuyDlg");
		// commitAllowingStateLoss lets the commit go through even after state has been saved, and
		// executePendingTransactions applies it at once instead of on a later pass of the main
		// loop.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "Start onStart");

		super.onStart();
		final AppBillingActivity activity = this;

		// The analytics work runs off the UI thread; the thread is neither joined nor cancelled,
		// so it can finish after the activity has stopped.
		Thread sendScreenEvent = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Send GA screen event");

				// Intentよりパッケージ名を取得
				String packageName = "";
				Intent intent = getIntent();
				if (intent != null) {
					packageName = intent.getStringExtra(BillingKey.BillingBuyDlgKey.BUNDLE_PACKAGE_NAME
							.getKey());
				}

				// パッケージ名からシリアルヘッドを特定
				AllProductListUtil allProductListUtil = new AllProductListUtil();
				String serialHead = allProductListUtil.getSerialHeadFromPackageName(
						(Context) activity, packageName);
				// Analyticsの送信
				GoogleAnalyticsUtil gaUtil = new GoogleAnalyticsUtil((Context) activity);
				String title = getString(R.string.title_activity_app_billing);
				// A null or empty serial head is sent as a single space.
				if (TextUtils.isEmpty(serialHead)) {
					serialHead = " ";
				}
				gaUtil.sendScreenWithSerialHead(title, serialHead);
			}
		});
		sendScreenEvent.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "Start onDestroy");

		super.onDestroy();
	}

	/**
	 * GetBuyIntentLogicのBUY_INTENTになる、このActivityを起動するIntentを作成する
	 */
	public static class BuyIntentCallback implements GetBuyIntentLogic.GetBuyIntentBillingDlgCallback {
		private final Context mContext;

		@Inject
		public BuyIntentCallback(Context context) {
			mContext = context;
		}

		/**
		 * The extra keys here are the ones onCreate reads, so both sides must change together.
		 */
		@Override
		public Intent getBillingDlgIntent(String packageName, String productId, String developerPayload) {
			return new Intent(mContext, AppBillingActivity.class)
					.putExtra(BillingKey.BillingBuyDlgKey.BUNDLE_PACKAGE_NAME.getKey(), packageName)
					.putExtra(BillingKey.BillingBuyDlgKey.BUNDLE_PRODUCT_ID.getKey(), productId)
					.putExtra(BillingKey.BillingBuyDlgKey.BUNDLE_DEVELOPER_PAYLOAD.getKey(), developerPayload);
		}
	}
}
