/*
 * Re-activates a given master serial and refreshes the local license cache only when the reply
 * passes two checks. updateLicenseCache calls ActivationLogic.doActivationEx with the device
 * Android ID and records the server result code in an UpdateLicenseCacheModel. On OK it checks the
 * license ctime with TimeCheckUtil.checkSystemTime, then the JSON and signature with
 * LicenseCacheLogic.checkLicenseCache. The cache is saved and the license flag set only when both
 * checks pass.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.logic.ActivationLogic;
import com.aldatix.houdai.logic.UpdateLicenseCacheLogic;
import com.aldatix.houdai.model.UpdateLicenseCacheModel;
import com.aldatix.houdai.util.TimeCheckUtil;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

public class UpdateLicenseCacheLogicImpl implements UpdateLicenseCacheLogic {

	private static final String TAG = UpdateLicenseCacheLogicImpl.class
			.getName();

	@Inject
	private LicenseCacheLogic licenseCacheLogic;
	
	@Inject
	private ActivationLogic activationLogic;
	
	private Context mContext;

	@Inject
	public UpdateLicenseCacheLogicImpl(Context context) {
		super();
		mContext = context;
	}

	@Override
	public UpdateLicenseCacheModel updateLicenseCache(String mSerial) {
		Log.d(TAG, "Start updateLicenseCache");
		UpdateLicenseCacheModel updateLicenseCacheModel = new UpdateLicenseCacheModel();

		// アクティベーション開始
		ActivationLogic.ActivationResultCustomModel activationResultCustomModel = activationLogic
				.doActivationEx(mSerial, MHApp.getAndroidId());
		ActivationLogic.ActivationResultCode resultCode = activationResultCustomModel
				.getActivationResultModel().getEnumResultCode();
		String licenseStr = activationResultCustomModel.getJsonStr();
		String signature = activationResultCustomModel.getSignature();

		// The API code is stored whatever its value, so callers see the server's answer even when
		// a later local check fails.
		updateLicenseCacheModel.setApiResultCode(resultCode);

		if (resultCode.equals(ActivationLogic.ActivationResultCode.OK)) {
			// 有効なレスポンスが返ってきた場合
			// システム時刻チェック
			String ctime = activationResultCustomModel
					.getActivationResultModel().getLicense().getCtime();
			boolean checkSystemTime = TimeCheckUtil.checkSystemTime(ctime);
			if (checkSystemTime) {
				// Only true is ever set here; when the time check fails, the flag keeps the
				// model's default.
				updateLicenseCacheModel.setSystemTimeCheck(true);
				// ライセンスチェック
				if (licenseCacheLogic.checkLicenseCache(licenseStr, signature)) {
					// The cache is overwritten only after checkLicenseCache accepts this exact
					// JSON and signature pair.
					licenseCacheLogic.saveLicenseCache(licenseStr, signature);
					// ライセンスチェックで一致した場合
					updateLicenseCacheModel.setHodaiLicense(true);

				}
			}
		}
		Log.d(TAG, "End updateLicenseCache");
		return updateLicenseCacheModel;
	}

}
