/*
 * Activates the license for the master serial saved in the "SHODAI" preferences and reports the
 * outcome in a SerialInputActivationResult. doSerialActivation reads "masterserial" and passes it
 * to activationProc. activationProc calls ActivationLogic.doActivationEx with the device Android
 * ID. On OK it caches the returned license JSON and signature through LicenseCacheLogic and sets
 * the plan name; otherwise it records an error code.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.logic.ActivationLogic;
import com.aldatix.houdai.logic.SerialInputActivationLogic;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

public class SerialInputActivationLogicImpl implements
		SerialInputActivationLogic {

	private static final String TAG = SerialInputActivationLogicImpl.class.getName();

	@Inject
	private LicenseCacheLogic licenseCacheLogic;

	@Inject
	private ActivationLogic activationLogic;

	private Context mContext;

	@Inject
	public SerialInputActivationLogicImpl(Context context) {
		super();
		mContext = context;
	}

	@Override
	public SerialInputActivationResult doSerialActivation() {
		Log.d(TAG, "Start doSerialActivation");
		SerialInputActivationResult result = new SerialInputActivationResult();
		// プリファレンス問い合わせ
		SharedPreferences pref = mContext.getSharedPreferences("SHODAI",
				Context.MODE_PRIVATE);
		// A missing key yields null, which is passed on to doActivationEx as is.
		String mserial = pref.getString("masterserial", null);
		// The boolean from activationProc is ignored, so callers learn the outcome only from what
		// activationProc wrote into result.
		activationProc(mserial, result);
		Log.d(TAG, "End doSerialActivation");
		return result;
	}

	private boolean activationProc(String mSerial,
			SerialInputActivationResult result) {
		Log.d(TAG, "Start activationProc");
		boolean bResult = false;
		ActivationLogic.ActivationResultCustomModel activationResultCustomModel = activationLogic
				.doActivationEx(mSerial, MHApp.getAndroidId());
		ActivationLogic.ActivationResultCode activationResultCode = activationResultCustomModel
				.getActivationResultModel().getEnumResultCode();
		// Only OK counts as success; every other activation code is folded into ACTIVATION_UNKNOWN
		// below.
		if (activationResultCode.equals(ActivationLogic.ActivationResultCode.OK)) {
			bResult = true;
			// ライセンスキャッシュ保存
			String jsonStr = activationResultCustomModel.getJsonStr();
			String signature = activationResultCustomModel.getSignature();
			// The cache is saved before the plan name is read from the same reply.
			licenseCacheLogic.saveLicenseCache(jsonStr, signature);

			// ライセンス情報取得
			String planName = activationResultCustomModel
					.getActivationResultModel().getLicense().getPlanname();

			// 結果設定
			result.setPlanName(planName);
			Log.d(TAG, "End activationProc");
		} else {
			// エラーコード設定
			result.setResultCode(SerialInputActivationResultCode.ACTIVATION_UNKNOWN);
			// The enum's name is kept as the error code, so the specific failure is not lost
			// behind the generic result code.
			result.setErrorCode(activationResultCode.toString());
			Log.d(TAG, "Activation Error");
			Log.d(TAG, "End useStart");
		}
		return bResult;
	}
}
