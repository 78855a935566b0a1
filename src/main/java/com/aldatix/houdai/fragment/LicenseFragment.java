/*
 * Shows the license screen, with the plan name, the mail registration area and a withdrawal link.
 * Each time the fragment resumes, it hides its view and runs a background load. That load fetches
 * the plan name and license string, refreshes the stored mail address for a HODAI_USER, and then
 * fills and reveals the screen when it completes. One UpdateViewResult carries the data:
 * updatePlanName writes it first and updateMail reads its bMailArea, so those two calls must stay
 * in that order. Tapping the withdrawal link starts a second background load, which turns the
 * license string into a page URL and opens it with ACTION_VIEW.
 */
package com.aldatix.houdai.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.LicenseRegistActivity;
import com.aldatix.houdai.activity.UserRegistActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.logic.GetPlanNameLogic;
import com.aldatix.houdai.logic.LoginCheckUpdateLogic;
import com.aldatix.houdai.logic.OpenLicManagerLogic;
import com.aldatix.houdai.logic.UpdateMailLogic;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.TextLinkUtil;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

public class LicenseFragment extends HodaiAsyncFragment {

	private static final String TAG = LicenseFragment.class.getName();


	/**
	 * Loader IDs passed to doAsyncProcess; the resume-time screen load and the withdrawal-link
	 * lookup use different IDs so each has its own loader.
	 */
	private static final int ASYNC_ID_UPDATE_VIEW = 0;

	private static final int ASYNC_ID_CLICK_LICENSE_LINK = 1;


	/**
	 * Created in onCreateView, so the button listeners that use it can only fire after it is set.
	 */
	private GoogleAnalyticsUtil mGa;

	@Inject
	private LicenseCacheLogic licenseCacheLogic;

	@Inject
	private GetPlanNameLogic getPlanNameLogic;

	@Inject
	private UpdateMailLogic updateMailLogic;

	@Inject
	private OpenLicManagerLogic openLicManagerLogic;

	@Inject
	private LoginCheckUpdateLogic loginCheckUpdateLogic;


	/* (非 Javadoc)
	 * フラグメント生成
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		Log.d(TAG, "Start onCreateView");		

		View rootView = inflater.inflate(R.layout.fragment_license, container, false);

		mGa = new GoogleAnalyticsUtil(getActivity());

		Button btnLicenseRegist = (Button) rootView.findViewById(R.id.button_license_regist);
		btnLicenseRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mGa.sendButtonEvent(getString(R.string.title_activity_license),
						getString(R.string.l2_plan_regist));

				startLicenseRegistActivity(v);
			}
		});

		Log.d(TAG, "End onCreateView");		

		return rootView;
	}

	/* (非 Javadoc)
	 * 表示処理
	 */
	public void onResume() {

		Log.d(TAG, "Start onResume");		

		super.onResume();
		updateView();

		Log.d(TAG, "End onResume");		
	}

	/**
	 * プラン名・メールアドレス情報の更新
	 */
	private void updateView() {

		Log.d(TAG, "Start updateView");		

		// Kept hidden until updateUserInfo sets it VISIBLE as its last step; onError below only
		// logs, so a failed load leaves the screen invisible.
		getView().setVisibility(View.INVISIBLE);

		doAsyncProcess(ASYNC_ID_UPDATE_VIEW, new HodaiAsyncLoaderCallbacksEx<UpdateViewResult>() {

			public HodaiAsyncTaskLoader<UpdateViewResult> getAsyncTaskLoader() {

				return new HodaiAsyncTaskLoader<UpdateViewResult>(
						getActivity().getApplicationContext()) {

					@Override
					public HodaiAsyncResult<UpdateViewResult> hodaiLoadInBackground() {

						Log.d(TAG, "Start loadInBackground");		

						HodaiAsyncResult<UpdateViewResult> result =
								new HodaiAsyncResult<UpdateViewResult>();
						// Runs on the loader's background thread, so both the plan-name lookup and
						// the mail refresh happen off the UI thread.
						result.setResult(updateSequence());

						return result;
					}
				};
			}

			public void onComplete(UpdateViewResult result) {

				Log.d(TAG, "Start onComplete");		

				updateUserInfo(result);
			}

			public void onError(Exception e) {

				Log.e(TAG, "Error onError", e);

			}

			public void onReset(
					HodaiAsyncTaskLoader<UpdateViewResult> loader) {

				Log.d(TAG, "Start onReset");		

			}
		});

		Log.d(TAG, "End updateView");		
	}

	/**
	 * プラン名・メール更新処理
	 * @return 結果
	 */
	private UpdateViewResult updateSequence() {

		Log.d(TAG, "Start updateSequence");		

		// Starts with bRegistLicense true and bMailArea false; updatePlanName may flip each, and
		// updateMail depends on bMailArea.
		UpdateViewResult result = new UpdateViewResult();

		// 時限ライセンス情報のプラン名更新
		updatePlanName(result);

		// メール情報更新
		updateMail(result);

		Log.d(TAG, "End updateSequence");		

		return result;
	}

	/**
	 * プラン名・メールアドレス情報を画面に表示する
	 *
	 */
	private void updateUserInfo(UpdateViewResult result) {

		
		Log.d(TAG, "Start updateUserInfo");		

		TextView withDrawal = (TextView)
				getView().findViewById(R.id.textView_user_withdrawal);

		final String linkStr =
				getActivity().getString(R.string.withdrawal_link_message);
		TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
		// The link's loader reads licenseStr from the result that built this screen; a later
		// resume rebinds the link with that load's value.
		textLinkUtil.setTextViewLink(getView(), R.id.textView_user_withdrawal,
				linkStr, null, new TextLinkUtil.LinkClickListener(){

					@Override
					public void onLinkClick() {

						GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
						ga.sendButtonEvent(getString(R.string.title_activity_license),
								linkStr);
						doAsyncProcess(ASYNC_ID_CLICK_LICENSE_LINK,
								new HodaiAsyncLoaderCallbacksEx<String>() {

							public HodaiAsyncTaskLoader<String> getAsyncTaskLoader() {

								return new HodaiAsyncTaskLoader<String>(
										getActivity().getApplicationContext()) {

									@Override
									public HodaiAsyncResult<String> hodaiLoadInBackground() {

										Log.d(TAG, "Start loadInBackground");

										HodaiAsyncResult<String> asyncResult =
												new HodaiAsyncResult<String>();

										// Resolved in the background because getWithdrawalUrl
										// calls openLicManagerLogic, and onComplete then opens
										// whatever URL comes back.
										String url = getWithdrawalUrl(result.licenseStr);
										asyncResult.setResult(url);
										return asyncResult;
									}
								};
							}

							@Override
							public void onComplete(String data) {

								Log.d(TAG, "Start onComplete");

								Uri url = Uri.parse(data);
								Intent intent = new Intent(Intent.ACTION_VIEW, url);
								getActivity().startActivity(intent);
							}

							@Override
							public void onError(Exception e) {

								Log.e(TAG, "Error onError", e);

							}

							@Override
							public void onReset(
									HodaiAsyncTaskLoader<String> loader) {

								Log.d(TAG, "Start onReset");		

							}
						});
					}

		});

		// bRegistLicense is false for every plan result code except NO_HODAI_USER, so the license
		// registration button shows only for that code.
		if(!result.bRegistLicense){
			Button btnLicenseRegist = (Button) getView().findViewById(R.id.button_license_regist);
			btnLicenseRegist.setVisibility(View.GONE);
		}

		TextView tvPlanName = (TextView) getView().findViewById(R.id.textView_plan_name);
		tvPlanName.setText(result.planName);

		LinearLayout layout = (LinearLayout) getView().findViewById(R.id.layout_user);
		// Cleared before adding, so repeated onResume calls replace the mail sub-view instead of
		// stacking copies.
		layout.removeAllViews();

		// A mail area appears only for HODAI_USER. An empty or null mail shows the not-registered
		// layout with a registration button; a non-empty one shows the registered layout with the
		// address. Without a mail area, the withdrawal link is hidden.
		if(result.bMailArea){
			LayoutInflater inflater = getLayoutInflater(getArguments());
			View subView;
			if(TextUtils.isEmpty(result.mail)) {
				// メール登録未完了の場合
				subView = inflater.inflate(R.layout.license_not_user_regist, null);
				Button btnUserRegist = (Button) subView.findViewById(R.id.button_user_regist);
				btnUserRegist.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mGa.sendButtonEvent(getString(R.string.title_activity_license),
								getString(R.string.l2_user_regist));

						startUserRegistActivity(v);
					}
				});
			}else {
				// メール登録済みの場合
				String newMail = result.mail;
				subView = inflater.inflate(R.layout.license_user_registered, null);
				TextView tvRegistUserMail = (TextView) subView.findViewById(R.id.textView_regist_user_mail);
				tvRegistUserMail.setText(newMail);
			}

			layout.addView(subView);
		} else {
			withDrawal.setVisibility(View.GONE);
		}

		getView().setVisibility(View.VISIBLE);

		Log.d(TAG, "End updateUserInfo");		
	}

	/**
	 * 利用者の退会用URL取得
	 * @return URL文字列
	 */
	private String getWithdrawalUrl(String licenseStr) {

		Log.d(TAG, "Start getWithdrawalUrl");		

		// Runs on a background thread through the link-click loader; the returned string goes
		// straight to Uri.parse in onComplete.
		String url = openLicManagerLogic.getLicManagerEcPageUrl(licenseStr);

		Log.d(TAG, String.format("URL: %s", url));		
		Log.d(TAG, "End getWithdrawalUrl");		

		return url;
	}

	private void startUserRegistActivity(View view) {

		Log.d(TAG, "start UserRegistActivity");		

		Intent intent = new Intent(getActivity(), UserRegistActivity.class);
		startActivity(intent);
	}

	private void startLicenseRegistActivity(View view) {

		Log.d(TAG, "Start startLicenseRegistActivity");		

		Intent intent = new Intent(getActivity(), LicenseRegistActivity.class);
		startActivity(intent);
	}

	/**
	 * 時限ライセンス情報のプラン名更新
	 * プラン名取得に使用したライセンス文字列も更新する。
	 */
	private void updatePlanName(UpdateViewResult result) {

		Log.d(TAG, "Start updatePlanName");		

		// Worked cases: NO_HODAI_USER keeps bRegistLicense true and bMailArea false, so the
		// register button shows and there is no mail area or withdrawal link. HODAI_USER hides the
		// button and enables the mail area. Any other code hides the button with no mail area.
		// Plan name and license string are copied in every case.
		GetPlanNameLogic.GetPlanNameResult planNameResult = getPlanNameLogic.doGetPlanName();

		if (!planNameResult.getResultCode().equals(GetPlanNameLogic.GetPlanNameResultCode.NO_HODAI_USER)) {
			result.bRegistLicense = false;
		}
		result.planName = planNameResult.getPlanName();
		result.licenseStr = planNameResult.getLicenseStr();


		if (planNameResult.getResultCode().equals(GetPlanNameLogic.GetPlanNameResultCode.HODAI_USER)) {
			result.bMailArea = true;
		}

		Log.d(TAG, "End updatePlanName");		
	}


	/**
	 * メール情報を更新する
	 *
	 */
	private void updateMail(UpdateViewResult result) {
		
		Log.d(TAG, "Start updateMail");		

		// The mail comes from the private "SHODAI" preferences under key "mail". It is read only
		// after doUpdateMail runs, and it defaults to "", which updateUserInfo treats as not
		// registered.
		SharedPreferences preferences = getActivity().getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
		// メールアドレス更新処理
		if(result.bMailArea){

			updateMailLogic.doUpdateMail();
			result.mail = preferences.getString("mail", "");
		}

		Log.d(TAG, "End updateMail");		
	}

	/**
	 * 画面表示用結果格納クラス
	 *
	 */
	private class UpdateViewResult{

		/**
		 * Holds the background load's outcome for updateUserInfo; the defaults here apply whenever
		 * updatePlanName leaves a field untouched.
		 */
		public boolean bRegistLicense = true;
		public String planName = null;
		public String licenseStr = null;
		public boolean bMailArea = false;
		public String mail = null;
	}
}
