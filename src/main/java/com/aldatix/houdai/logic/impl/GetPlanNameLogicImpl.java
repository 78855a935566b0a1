/*
 * Decides which pricing plan the user is on and returns a result code plus a display name.
 * doGetPlanName reads the registered master serial from the SHODAI preferences and asks
 * UpdateLicenseCacheLogic to refresh the license cache with it. It then checks the activation
 * result and the hodai flag, and only after that reads the license cache through LicenseCacheLogic
 * to take the plan name and license string. The bFinish flag stops later steps once an outcome is
 * fixed, so each call yields exactly one of HODAI_USER, NO_HODAI_USER or API_ERROR.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.logic.ActivationLogic;
import com.aldatix.houdai.logic.GetPlanNameLogic;
import com.aldatix.houdai.logic.UpdateLicenseCacheLogic;
import com.aldatix.houdai.model.UpdateLicenseCacheModel;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.ActivationLicense;
import com.aldatix.snhodai.logic.lib.model.billing.LicenseCacheModel;

/** 料金プランの種類を取得するロジックの実装クラス */
public class GetPlanNameLogicImpl implements GetPlanNameLogic {


	/** ログ用のタグ */
	private static final String TAG = GetPlanNameLogicImpl.class.getName();

	/** 未契約プラン名 */
	private static final String PLAN_NO_HODAI = "未契約";

	/** エラープラン名 */
	private static final String PLAN_ERROR = "プランの確認に失敗しました";

	/** ライセンスキャッシュロジック */
	@Inject
	private LicenseCacheLogic licenseCacheLogic;

	/** ライセンスキャッシュ更新ロジック */
	@Inject
	private UpdateLicenseCacheLogic updateLicenseCacheLogic;

	@Inject
	private ActivationLogic activationLogic;

	/** Context */
	private Context mContext;

	/**
	 * コンストラクタ
	 * @param context Context
	 */
	@Inject
	public GetPlanNameLogicImpl(Context context) {
		mContext = context;
	}

	@Override
	public GetPlanNameResult doGetPlanName() {
		Log.d(TAG, "Start doGetPlanName");

		boolean bFinish = false;

		// 返却用クラスの生成
		GetPlanNameResult result = new GetPlanNameResult();
		// The result starts as the error outcome, so any path that sets nothing else still reports
		// API_ERROR with the error text.
		result.setResultCode(GetPlanNameResultCode.API_ERROR);
		result.setPlanName(PLAN_ERROR);

		// 1.Preferenceから登録済みマスターシリアルを取得
		SharedPreferences settings = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
		String masterSerial = settings.getString("masterserial", "");
		// isEmpty treats both a missing key (default "") and a null value as unregistered. No
		// update or cache read is made in that case.
		if (TextUtils.isEmpty(masterSerial)) {
			// マスターシリアル未登録
			Log.d(TAG, "Preference masterserial is empty");
			result.setResultCode(GetPlanNameResultCode.NO_HODAI_USER);
			result.setPlanName(PLAN_NO_HODAI);
			bFinish = true;
		}

		if (!bFinish) {
			// 2.updateLicenseCache
			UpdateLicenseCacheModel cacheModel = updateLicenseCacheLogic.updateLicenseCache(masterSerial);

			ActivationLogic.ActivationResultCode resultCode = cacheModel.getApiResultCode();
			// Any code other than OK maps to API_ERROR rather than NO_HODAI_USER.
			if (!resultCode.equals(ActivationLogic.ActivationResultCode.OK)) {
				// ActivationAPIエラー
				Log.d(TAG, String.format("Activation API error: %s", resultCode.toString()));
				result.setResultCode(GetPlanNameResultCode.API_ERROR);
				result.setPlanName(PLAN_ERROR);
				bFinish = true;
			}

			// Reached only when activation returned OK. The hodai check uses the model returned by
			// the update step, not a fresh cache read.
			if (!bFinish) {
				// 3.再度、キャッシュ情報を取得し判定
				if (!cacheModel.isHodaiLicense()) {
					// 定額課金ユーザーではない
					Log.d(TAG, "License is not hodai user");
					result.setResultCode(GetPlanNameResultCode.NO_HODAI_USER);
					result.setPlanName(PLAN_NO_HODAI);
					bFinish = true;
				}

				if (!bFinish) {
					Log.d(TAG, "License is hodai user");
					LicenseCacheModel licenseCacheModel = new LicenseCacheModel();
					// The cache is read only after updateLicenseCache has run. If this read fails,
					// the outcome is API_ERROR even though the update itself returned OK.
					if (!licenseCacheLogic.getAndCheckLicenseCache(licenseCacheModel)) {
						// キャッシュを取得出来なかった
						Log.d(TAG, "No License Cache error");
						result.setResultCode(GetPlanNameResultCode.API_ERROR);
						result.setPlanName(PLAN_ERROR);
					} else {
						ActivationLicense activationLicense = licenseCacheModel.getLicenseData();
						String planName = activationLicense.getPlanname();
						String licenseStr = activationLicense.getLicstring();

						// 定額課金ユーザーである
						result.setResultCode(GetPlanNameResultCode.HODAI_USER);
						// The plan name and license string are taken as stored in the cache. The
						// license string is set only on this HODAI_USER path.
						result.setPlanName(planName);
						result.setLicenseStr(licenseStr);
					}
				}
			}
		}

		Log.d(TAG, "End doGetPlanName");
		return result;
	}

}
