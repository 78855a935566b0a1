/*
 * Decides whether an app-store update check is due and performs it, limiting checks to about once
 * a day through a timestamp stored in the "SHODAI" preferences under "lastupdatecheck".
 * checkAppUpdate runs checkUpdate when no timestamp is stored, when the date utility reports the
 * span exceeded, or when the stored value cannot be parsed. The timestamp is refreshed only when
 * no update is found, so a pending update is reported again on every call. getAppUpdateUrl and
 * getAppUpdateInfo each query their own server logic with the current version code.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.logic.AppUpdateCheckSequenceLogic;
import com.aldatix.houdai.logic.UpdateServerInfoLogic;
import com.aldatix.houdai.logic.UpdateServerInfoLogic.UpdateServerInfoModel;
import com.aldatix.houdai.logic.UpdateServerLogic;
import com.aldatix.houdai.logic.UpdateServerLogic.UpdateServerResultModel;
import com.aldatix.houdai.logic.UpdateServerUrlLogic;
import com.aldatix.houdai.logic.UpdateServerUrlLogic.UpdateServerUrlModel;
import com.aldatix.snhodai.logic.lib.util.HodaiDateUtil;

import java.text.ParseException;

public class AppUpdateCheckSequenceLogicImpl implements AppUpdateCheckSequenceLogic {

	private static final String TAG = AppUpdateCheckSequenceLogicImpl.class.getName();
	/**
	 * One day in milliseconds: 1 × 24 × 60 × 60 × 1000 = 86,400,000. This is computed in int
	 * arithmetic but stays well below the int limit, so it does not overflow.
	 */
	private static final long UPDATE_CHECK_SPAN = 1 * 24 * 60 * 60 * 1000;

	@Inject
	private UpdateServerLogic updateServerLogic;

	@Inject
	private UpdateServerUrlLogic updateServerUrlLogic;

	@Inject
	private UpdateServerInfoLogic updateServerInfoLogic;

	/**
	 * コンテキスト
	 */
	private Context mContext;

	@Inject
	public AppUpdateCheckSequenceLogicImpl(Context context) {
		mContext = context;
	}

	/**
	 * アップデートチェック処理
	 * @return アップデートの有無
	 */
	@Override
	public boolean checkAppUpdate() {
		Log.d(TAG, "Start checkAppUpdate");

		boolean bUpdate = false;
		boolean bCheck = false;

		SharedPreferences mPref = mContext.getSharedPreferences("SHODAI",
				Context.MODE_PRIVATE);
		String mDate = mPref.getString("lastupdatecheck", "");

		try {
			if (TextUtils.isEmpty(mDate)
					|| HodaiDateUtil.isOverElapsedTime(mDate, UPDATE_CHECK_SPAN)) {
				// 最終チェックから1日以上経過している場合はアップデートチェックを行う
				Log.d(TAG, "Check update");
				bCheck = true;
			}
		} catch (ParseException e) {
			// An unparseable stored date counts as due. Without this, the timestamp, which is only
			// rewritten after a check, could never be replaced and checks would stop for good.
			Log.d(TAG, "ParseException", e);
			bCheck = true;
		}

		if (bCheck) {
			// 更新チェック日が1日以上空いている場合
			// または、現在日付の指定が誤っている場合
			bUpdate = checkUpdate();
			
			// アップデートが存在しない場合
			if (!bUpdate) {
				// 最終更新日を更新する
				updateLastUpdateCheck();
			}
		}
		Log.d(TAG, "End checkAppUpdate");

		return bUpdate;
	}

	@Override
	public boolean checkUpdate() {
		
		Log.d(TAG,"Start checkUpdate");
		boolean bUpdate = false;

		// アップデートのチェック
		UpdateServerResultModel resultModel = updateServerLogic
				.doAppStoreUpdate(MHApp.getVersionCode());
		// checkUpdate is public, so callers can force a check that bypasses the daily limit and
		// leaves the timestamp unchanged.
		if (resultModel.isUpdate()) {
			// アップデートが存在する場合
			Log.d(TAG, "Update exist");
			bUpdate = true;
		}
		
		Log.d(TAG,"End checkUpdate");
		return bUpdate;
	}

	/**
	 * 最終更新日の更新
	 */
	private void updateLastUpdateCheck() {
		Log.d(TAG, "Start updateLastUpdateCheck");

		// The value stored here is what isOverElapsedTime later parses; if the two formats
		// disagree, every read lands in the ParseException branch and a check runs on each call.
		String mCurTm = HodaiDateUtil.getCurrentTimeString();

		SharedPreferences mPref = mContext.getSharedPreferences("SHODAI",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEdit = mPref.edit();
		// commit writes synchronously and returns a success flag, which is ignored here.
		mEdit.putString("lastupdatecheck", mCurTm).commit();
		Log.d(TAG, "End updateLastUpdateCheck");
	}

	/**
	 * アプリアップデートURLの取得
	 * @return アプリアップデートURL
	 */
	@Override
	public String getAppUpdateUrl() {
		Log.d(TAG, "Start getAppUpdateUrl");

		String mUpdateUrl = "";

		UpdateServerUrlModel resultModel = updateServerUrlLogic
				.doAppStoreUpdateUrl(MHApp.getVersionCode());
		// The "" initializer is always replaced by the model's value, so the caller gets whatever
		// the server logic returned.
		mUpdateUrl = resultModel.getUpdateUrl();

		Log.d(TAG, String.format("Update url: %s", mUpdateUrl));
		Log.d(TAG, "End getAppUpdateUrl");

		return mUpdateUrl;
	}

	/**
	 * アプリアップデート情報の取得
	 * @return アプリアップデート情報
	 */
	@Override
	public String getAppUpdateInfo() {
		Log.d(TAG, "Start getAppUpdateInfo");

		String mUpdateInfo = "";

		UpdateServerInfoModel resultModel = updateServerInfoLogic
				.doAppStoreUpdateInfo(MHApp.getVersionCode());
		// As with the URL, the returned text comes straight from the info model with no further
		// processing.
		mUpdateInfo = resultModel.getUpdateInfo();

		Log.d(TAG, String.format("Update info: %s", mUpdateInfo));
		Log.d(TAG, "End getAppUpdateInfo");

		return mUpdateInfo;
	}
}
