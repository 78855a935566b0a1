/*
 * Base activity for screens with a navigation drawer: subclasses call setUpNavigationDrawer to
 * wire the DrawerLayout and the ActionBar toggle, then setUpNavigationDrawerList to fill the item
 * list. In tutorial mode the list is built at once; otherwise a loader decides on a background
 * thread whether the campaign entry and the free-app link should appear, and the list is attached
 * only when that result arrives. Taps are dispatched by comparing the tapped label with string
 * resources, sending a Google Analytics menu event and then opening an activity or a browser URL.
 */
package com.aldatix.houdai.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.ActivationLogic;
import com.aldatix.houdai.logic.GetPlanInfoByLicenseLogic;
import com.aldatix.houdai.logic.UpdateLicenseCacheLogic;
import com.aldatix.houdai.model.UpdateLicenseCacheModel;
import com.aldatix.houdai.util.DebugModeUtil;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiUrlUtil;
import com.aldatix.houdai.util.VersionCheckUtil;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.LicenseCacheModel;

public class HodaiMenuActivity extends HodaiFragmentActivity {
	
	// LogCat Tag
	private static final String TAG = HodaiMenuActivity.class.getName();

	// AysncLoaderで使用するID
	private static final int ASYNC_ID_UP_NAVIGATION = 0;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Recorded by setUpNavigationDrawerList and read on each tap to pick the analytics screen
	 * name.
	 */
	private boolean mTutorial = false;

	/**
	 * All four injected URLs are opened through startBrowser, which resolves them via HodaiUrlUtil
	 * rather than opening them as given.
	 */
	@Inject
	@Named("hodaiAgreementUrl")
	private String agreementUrl;
	@Inject
	@Named("hodaiFAQUrl")
	private String faqUrl;
	@Inject
	@Named("hodaiPrivacyPolicyUrl")
	private String privacyPolicyUrl;
	@Inject
	@Named("hodaiFreeAppUrl")
	private String freeAppUrl;

	/**
	 * Injected logic used by checkLicense and checkFreeApp, both of which run on the loader's
	 * background thread.
	 */
	@Inject
	private LicenseCacheLogic licenseCacheLogic;
	@Inject
	private UpdateLicenseCacheLogic updateLicenseCacheLogic;
	@Inject
	private GetPlanInfoByLicenseLogic getPlanInfoByLicenseLogic;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the home button, toggles the drawer; mDrawerLayout is assigned
		// only in setUpNavigationDrawer, so that must have run first.
		if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			mDrawerLayout.openDrawer(GravityCompat.START);
		}

		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// mDrawerToggle is created only in setUpNavigationDrawer, so subclasses must call it
		// during onCreate, before this runs.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	protected void setUpNavigationDrawer() {
		Log.d(TAG, "start setUpNavigationDrawer");

		ActionBar actionBar = getActionBar();
		// getActionBar can return null, for example when the theme has no action bar; the drawer
		// is still set up in that case.
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// DrawerLayoutからインスタンス取得
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// DrawerLayoutの外枠部分に影をつける
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// ActionBar上にホームボタンが押されたときに反応する
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				// Opening or closing the drawer invalidates the options menu so it is rebuilt for
				// the new drawer state.
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}
		};
		// The toggle doubles as the drawer listener, which keeps the home icon in step with the
		// drawer's state.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		Log.d(TAG, "end setUpNavigationDrawer");
	}

	/**
	 * アップナビゲーションの内容を設定する
	 * 
	 * @param tutorial
	 *            ナビゲーションにチュートリアルを含める場合はtrue、含めない場合はfalse
	 */
	protected void setUpNavigationDrawerList(boolean tutorial) {
		Log.d(TAG, "setUpNavigationDrawerList");

		mTutorial = tutorial;
		final ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);

		// These three entries start every list; labels must stay distinct because taps are matched
		// by label text.
		adapter.add(getString(R.string.title_activity_license));
		adapter.add(getString(R.string.title_activity_update));
		adapter.add(getString(R.string.title_activity_setting));

		// In tutorial mode the list ends up as license, update, setting, agreement, FAQ, privacy
		// policy, without the tutorial entry.
		if (tutorial) {
			// チュートリアルの場合

			adapter.add(getString(R.string.drawer_agreement));
			adapter.add(getString(R.string.drawer_faq));
			adapter.add(getString(R.string.drawer_privacy_policy));

			setDrawerList(adapter);
		} else {
			adapter.add(getString(R.string.title_activity_tutorial));

			// チュートリアルでない場合は、キャンペーンのチェックのためAsyncLoaderを走らせそのコールバックで初期化を行う
			doAsyncProcess(ASYNC_ID_UP_NAVIGATION,
					new HodaiAsyncLoaderCallbacksEx<UpNavigationAsyncResult>(
							false) {
						@Override
						public HodaiAsyncTaskLoader<UpNavigationAsyncResult> getAsyncTaskLoader() {
							return new HodaiAsyncTaskLoader<UpNavigationAsyncResult>(
									getApplicationContext()) {
								@Override
								public HodaiAsyncResult<UpNavigationAsyncResult> hodaiLoadInBackground() {
									Log.d(TAG, "Start loadInBackground");

									// アップナビゲーションのキャンペーン表示と無料アプリリンクの表示をチェック
									HodaiAsyncResult<UpNavigationAsyncResult> hodaiAsyncResult = new HodaiAsyncResult<UpNavigationAsyncResult>();
									UpNavigationAsyncResult upNavigationAsyncResult = new UpNavigationAsyncResult();
									// Both checks run here, off the UI thread, and their booleans
									// travel back to onComplete inside UpNavigationAsyncResult.
									upNavigationAsyncResult
											.setIsCampaign(checkLicense());
									upNavigationAsyncResult
											.setIsFreeApp(checkFreeApp());
									hodaiAsyncResult
											.setResult(upNavigationAsyncResult);
									return hodaiAsyncResult;
								}
							};
						}

						@Override
						public void onComplete(
								UpNavigationAsyncResult upNavigationAsyncResult) {
							Log.d(TAG, "Start onComplete");
							// Example: with a campaign, no free app and debug mode off, the final
							// list is license, update, setting, tutorial, campaign, agreement,
							// FAQ, privacy policy.
							if (upNavigationAsyncResult.isCampaign()) {
								adapter.add(getString(R.string.title_activity_campaign));
							}
							adapter.add(getString(R.string.drawer_agreement));
							adapter.add(getString(R.string.drawer_faq));
							if (upNavigationAsyncResult.isFreeApp()) {
								adapter.add(getString(R.string.drawer_free_app));
							}
							adapter.add(getString(R.string.drawer_privacy_policy));
							// デバッグモード中のみ表示される
							if (DebugModeUtil.isDebugMode(HodaiMenuActivity.this)) {
								adapter.add(getString(R.string.drawer_developer_page));
							}

							setDrawerList(adapter);
						}

						@Override
						public void onError(Exception e) {
							// Errors are only logged, leaving the drawer list unfilled.
							Log.e(TAG, "Error onError", e);
						}

						@Override
						public void onReset(
								HodaiAsyncTaskLoader<UpNavigationAsyncResult> hodaiAsyncTaskLoader) {
							Log.d(TAG, "Start onReset");
						}
					});
		}
	}

	private void setDrawerList(ArrayAdapter<String> adapter) {
		// Called once per list build; it sets the adapter and replaces the click listener each
		// time.
		Log.d(TAG, "start setDrawerList");

		// ListViewからインスタンスを取得
		mDrawerList = (ListView) findViewById(R.id.listView);
		// ListViewにadapterをセット
		mDrawerList.setAdapter(adapter);
		// 項目クリック時のリスナ登録
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		Log.d(TAG, "end setDrawerList");
	}

	/**
	 * ライセンス画面を呼び出す
	 */
	private void startLicenseActivity() {
		Log.d(TAG, "start LicenseActivity");

		Intent intent = new Intent(this, LicenseActivity.class);
		startActivity(intent);
	}

	/**
	 * 再インストール画面を呼び出す
	 */
	private void startUpdateActivity() {
		Log.d(TAG, "start UpdateActivity");

		Intent intent = new Intent(this, UpdateActivity.class);
		startActivity(intent);
	}

	/**
	 * 設定画面を呼び出す
	 */
	private void startSettingActivity() {
		Log.d(TAG, "start SettingActivity");

		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * チュートリアル画面を呼び出す
	 */
	private void startTutorialActivity() {
		Log.d(TAG, "start TutorialActivity");

		Intent intent = new Intent(this, TutorialActivity.class);
		startActivity(intent);
	}

	/**
	 * キャンペーン画面を呼び出す
	 */
	private void startCampaignActivity() {
		Log.d(TAG, "start CampaignActivity");

		Intent intent = new Intent(this, CampaignActivity.class);
		startActivity(intent);
	}

	/**
	 * URLからLicenseUrlを取得してブラウザを立ち上げる
	 * 
	 * @param url
	 */
	private void startBrowser(String url) {
		Log.d(TAG, "start startBrowser");

		// HodaiUrlUtil derives a license URL from the given one before opening the browser,
		// whereas startBrowserWithoutLicense opens the URL unchanged.
		HodaiUrlUtil hodaiUrlUtil = new HodaiUrlUtil(this);
		hodaiUrlUtil.getLicenseUrlAndOpenBrowser(this, url);

		Log.d(TAG, "End startBrowser");
	}

	/**
	 * URLをそのままブラウザを立ち上げる
	 * 
	 * @param url
	 */
	private void startBrowserWithoutLicense(String url) {
		Log.d(TAG, "start startBrowser");

		HodaiUrlUtil hodaiUrlUtil = new HodaiUrlUtil(this);
		hodaiUrlUtil.OpenBrowser(this, url);

		Log.d(TAG, "End startBrowserWithoutLicense");
	}

	// 開発用画面を呼び出す
	private void startDeveloperPage() {
		Log.d(TAG, "Start startDeveloperPage");

		Intent intent = new Intent(this, DeveloperMenuActivity.class);
		startActivity(intent);

	}

	/**
	 * HODAIのライセンスチェック
	 * 
	 * @return
	 */
	private boolean checkLicense() {
		// Returns true either when the cached license passes getAndCheckLicenseCache, or when a
		// cache refresh returns OK with both the system-time check and the license check passing.
		boolean ret = false;

		// masterserialの取得
		SharedPreferences prefs = this.getSharedPreferences("SHODAI",
				Context.MODE_PRIVATE);
		// The master serial comes from the private preferences file named in the call; without it
		// no license lookup is attempted.
		String masterserial = prefs.getString("masterserial", null);

		if (TextUtils.isEmpty(masterserial)) {
			// マスタシリアルが保存されていない場合はfalseを返して処理終了
			return ret;
		}

		// ライセンスキャッシュからライセンス取得
		LicenseCacheModel licenseCacheModel = new LicenseCacheModel();
		// The cache check fills the freshly created model; a true result skips the refresh below.
		ret = licenseCacheLogic.getAndCheckLicenseCache(licenseCacheModel);

		if (!ret) {
			// ライセンスキャッシュが取得出来なかった場合又はライセンスが有効でない場合

			// キャッシュデータ更新
			UpdateLicenseCacheModel updateLicenseCacheModel = updateLicenseCacheLogic
					.updateLicenseCache(masterserial);
			// ライセンス更新結果判定
			ActivationLogic.ActivationResultCode resultCode = updateLicenseCacheModel
					.getApiResultCode();
			// Each failed step returns ret, which is still false at this point.
			if (resultCode != ActivationLogic.ActivationResultCode.OK) {
				// ライセンス更新結果が異常
				return ret;
			}

			// ２つ判定を行うので分離
			if (!updateLicenseCacheModel.isSystemTimeCheck()) {
				return ret;
			}
			if (!updateLicenseCacheModel.isHodaiLicense()) {
				return ret;
			}

			ret = true;
		}

		return ret;
	}

	/**
	 * Androidの無料アプリ一覧に表示するかのチェック
	 * 
	 * @return
	 */
	private boolean checkFreeApp() {
		Log.d(TAG, "start checkFreeApp");

		boolean result = false;
		// A null or empty version name for the package in the call skips the plan-info request and
		// leaves the result false.
		String vendingVersion = new VersionCheckUtil(this)
				.getInstallPackageVersionName("com.android.vending");
		if (!TextUtils.isEmpty(vendingVersion)) {
			GetPlanInfoByLicenseLogic.GetPlanInfoByLicenseResultModel getPlanInfoByLicenseResultModel = getPlanInfoByLicenseLogic
					.doGetPlanInfoByLicense();

			// The link is shown only when the plan request returns OK and the plan reports
			// isAppsIntroduction.
			if (getPlanInfoByLicenseResultModel
					.getEnumResultCode() == GetPlanInfoByLicenseLogic.GetPlanInfoByLicenseResultCode.OK) {
				if (getPlanInfoByLicenseResultModel.isAppsIntroduction()) {
					result = true;
				}
			}
		}

		Log.d(TAG, String.format("end checkFreeApp result: %s", result));
		return result;
	}

	/**
	 * ドロワーの項目選択時のActivity表示アクション
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// GAクラスの初期化
			GoogleAnalyticsUtil gaUtil = new GoogleAnalyticsUtil(
					getApplicationContext());

			// チュートリアルの場合はGA送信内容を変更する
			String screenName;
			// The screen name sent with each menu event depends on whether the list was built in
			// tutorial mode.
			if (mTutorial) {
				screenName = getString(R.string.title_activity_tutorial);
			} else {
				screenName = getString(R.string.title_activity_product_list_ga);
			}

			// 選択されたリストビューを表示させる
			mDrawerList.setItemChecked(position, true);
			// ドロワーを閉じる
			mDrawerLayout.closeDrawer(mDrawerList);

			// Dispatch compares the tapped label against string resources, so an adapter entry
			// with no matching branch does nothing; the developer page entry is the only one
			// handled without an analytics event.
			String listItem = (String) mDrawerList.getItemAtPosition(position);
			if (listItem.equals(getString(R.string.title_activity_license))) {
				// ライセンス画面
				gaUtil.sendMenuEvent(screenName,
						getString(R.string.title_activity_license));
				startLicenseActivity();

			} else if (listItem.equals(getString(R.string.title_activity_update))) {
				// 再インストール画面
				gaUtil.sendMenuEvent(screenName,
						getString(R.string.title_activity_update));
				startUpdateActivity();

			} else if (listItem.equals(getString(R.string.title_activity_setting))) {
				// 設定画面
				gaUtil.sendMenuEvent(screenName,
						getString(R.string.title_activity_setting));
				startSettingActivity();

			} else if (listItem.equals(getString(R.string.title_activity_tutorial))) {
				// チュートリアル画面
				gaUtil.sendMenuEvent(screenName,
						getString(R.string.title_activity_tutorial));
				startTutorialActivity();

			} else if (listItem.equals(getString(R.string.title_activity_campaign))) {
				// キャンペーン画面
				gaUtil.sendMenuEvent(screenName,
						getString(R.string.title_activity_campaign));
				startCampaignActivity();

			} else if (listItem.equals(getString(R.string.drawer_agreement))) {
				// 使用許諾画面
				gaUtil.sendMenuEvent(screenName,
						getString(R.string.drawer_agreement));
				startBrowser(agreementUrl);

			} else if (listItem.equals(getString(R.string.drawer_faq))) {
				// FAQ画面
				gaUtil.sendMenuEvent(screenName, getString(R.string.drawer_faq));
				startBrowser(faqUrl);

			} else if (listItem.equals(getString(R.string.drawer_free_app))) {
				// Androidの無料アプリ一覧へのリンク
				gaUtil.sendMenuEvent(screenName,
						getString(R.string.drawer_free_app));
				startBrowser(freeAppUrl);

			} else if (listItem.equals(getString(R.string.drawer_privacy_policy))) {
				// プライバシーポリシーへのリンク
				gaUtil.sendMenuEvent(screenName,
						getString(R.string.drawer_privacy_policy));
				startBrowser(privacyPolicyUrl);

			} else if (listItem.equals(getString(R.string.drawer_developer_page))) {
				// 開発用画面
				startDeveloperPage();
			}
		}
	}

	/**
	 * ドロワーの表示項目を渡すためのクラス
	 */
	private class UpNavigationAsyncResult {
		// キャンペーン画面を表示するかのフラグ
		private boolean isCampaign = false;
		// 無料アプリリンクを表示するかのフラグ
		private boolean isFreeApp = false;

		/**
		 * Plain holder filled in the background and read in onComplete; both flags default to
		 * false.
		 */
		public boolean isCampaign() {
			return isCampaign;
		}

		public void setIsCampaign(boolean isCampaign) {
			this.isCampaign = isCampaign;
		}

		public boolean isFreeApp() {
			return isFreeApp;
		}

		public void setIsFreeApp(boolean isFreeApp) {
			this.isFreeApp = isFreeApp;
		}
	}

}
