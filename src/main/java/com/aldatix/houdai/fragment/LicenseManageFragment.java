/*
 * Base for license-registration fragments. After registration, a subclass shows the plan-name or
 * expired dialog, and the OK click, matched by its tag, sends the user back to the screen that
 * opened this one. The caller is found from boolean extras on the hosting activity's intent.
 * productDetailActivity wins over useStartActivity, and LicenseActivity is the fallback when
 * neither is set.
 */
package com.aldatix.houdai.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.LicenseActivity;
import com.aldatix.houdai.activity.ProductDetailActivity;
import com.aldatix.houdai.activity.TutorialActivity;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiFragmentDlg;

public abstract class LicenseManageFragment extends HodaiAsyncFragment
implements HodaiFragmentDlg.DlgBtnClickListener {

	private static final String TAG = LicenseManageFragment.class.getName();

	private static final String PLAN_DLG_TAG = "PLAN_DLG";

	/* (非 Javadoc)
	 * フラグメント作成
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 呼び出し元画面に遷移
	 */
	protected void transitionCallingActivity() {

		Log.d(TAG, "Start transitionCallingActivity");		

		// 呼び出し元の画面に戻ります。

		Intent serialIntent = getActivity().getIntent();
		// A missing extra reads as false, so an intent without either flag ends in the
		// LicenseActivity branch.
		boolean productDetailFlg =
				serialIntent.getBooleanExtra("productDetailActivity", false);

		if(productDetailFlg){

			Log.d(TAG, "Calling from ProductDetailActivity");

			// 商品詳細画面からの遷移時

			String serialHead =
					serialIntent.getStringExtra("serialHead");
			Log.d(TAG, String.format("Set serialHead: %s", serialHead));

			Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
			// CLEAR_TOP brings back an existing product detail screen; serialHead and the
			// licenseRegistActivity flag tell it which product to show and that registration just
			// finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("licenseRegistActivity", true);
			intent.putExtra("serialHead", serialHead);
			startActivity(intent);
		} else {

			boolean useStartActicityFlg =
					serialIntent.getBooleanExtra("useStartActivity", false);

			if(useStartActicityFlg){

				Log.d(TAG, "Calling from UseStartActivity");

				// 使い方誘導画面からの遷移時

				Intent intent = new Intent(getActivity(), TutorialActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Only this branch finishes the current activity itself. The other two leave it to
				// FLAG_ACTIVITY_CLEAR_TOP, which removes activities above the target when the
				// target is already in the task.
				startActivity(intent);
				
				// 現在の画面を終了
				getActivity().finish();
			}else{

				Log.d(TAG, "Calling from LicenseActivity");

				// 時限ライセンス画面への遷移時

				Intent intent = new Intent(getActivity(), LicenseActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		
		Log.d(TAG, "End transitionCallingActivity");		
	}

	/**
	 * プラン名称入りダイアログ表示
	 * @param planName プラン名称
	 */
	protected void showPlanDialog(String planName) {

		Log.d(TAG, "Start showPlanDialog");		

		Bundle dlgArg = new Bundle();
		// Both dialogs share this title and PLAN_DLG_TAG, so OK on either one leads to the same
		// return transition.
		dlgArg.putInt("title", R.string.auth_finish_title);
		String msg =
				getActivity().getString(R.string.auth_finish_message, planName);
		dlgArg.putString("message", msg);

		HodaiDlgUtil.showSimpleOkDlg(
				this, dlgArg, PLAN_DLG_TAG);

		Log.d(TAG, "End showPlanDialog");		

	}

	/**
	 * 期限切れダイアログ表示
	 */
	protected void showExpiredDialog() {

		Log.d(TAG, "Start showExpiredDialog");		

		Bundle dlgArg = new Bundle();
		dlgArg.putInt("title", R.string.auth_finish_title);
		dlgArg.putString("message",
				getActivity().getString(R.string.auth_finish_message_expired));

		HodaiDlgUtil.showSimpleOkDlg(
				this, dlgArg, PLAN_DLG_TAG);

		Log.d(TAG, "End showExpiredDialog");		

	}

	@Override
	public void onDlgBtnClick(String dlgTag, Dialog dialog,
			int which) {

		// Clicks from dialogs with any other tag are ignored here.
		if(dlgTag.equals(PLAN_DLG_TAG)) {

			transitionCallingActivity();
		}
	}
}
