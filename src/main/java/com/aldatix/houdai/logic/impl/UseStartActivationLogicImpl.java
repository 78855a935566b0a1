/*
 * Runs the first-use sequence that obtains a master serial and then activates a license against
 * it. doUseStartActivation calls doAutoRegister, which either writes an error into the shared
 * result object or saves the serial, the start time and the default license string to preferences.
 * When a serial is returned, the activation logic is called with it and the Android ID, the
 * returned license and signature are cached, and the result is marked OK with the plan name,
 * LICENSE_EXPIRE, or ACTIVATION_ERROR. The three collaborating logics are field-injected.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.logic.ActivationLogic;
import com.aldatix.houdai.logic.AutoRegisterLogic;
import com.aldatix.houdai.logic.UseStartActivationLogic;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.ActivationLicense;
import com.aldatix.snhodai.logic.lib.util.DefaultLicensePlanUtil;
import com.aldatix.snhodai.logic.lib.util.HodaiDateUtil;

/**
 * UseStartActivationLogicImpl
 */
public class UseStartActivationLogicImpl implements UseStartActivationLogic {
    private static final String TAG = UseStartActivationLogicImpl.class.getName();

    private Context mContext;

    @Inject
    private AutoRegisterLogic autoRegisterLogic;

    @Inject
    private ActivationLogic activationLogic;

    @Inject
    private LicenseCacheLogic licenseCacheLogic;

    /**
     * @param context
     *            Androidコンテキスト
     */
    @Inject
    public UseStartActivationLogicImpl(Context context) {
        mContext = context;
    }

    @Override
    public UseStartActivationResult doUseStartActivation() {
        Log.d(TAG, "Start doUseStartActivation");

        // The same result object is passed to doAutoRegister, which may already set an error code
        // on it.
        UseStartActivationResult result = new UseStartActivationResult();

        // マスタシリアル採番
        String mSerial = doAutoRegister(result);

        // An empty or null serial means doAutoRegister failed and has already filled in
        // ACTIVATION_ERROR, so activation is skipped and that result is returned.
        if (!TextUtils.isEmpty(mSerial)) {

            // ホ台認証
            ActivationLogic.ActivationResultCustomModel activationResultCustomModel = activationLogic
                    .doActivationEx(mSerial, MHApp.getAndroidId());

            ActivationLogic.ActivationResultCode resultCode = activationResultCustomModel
                    .getActivationResultModel().getEnumResultCode();

            // Any code other than OK ends in ACTIVATION_ERROR, with that code's toString text
            // stored as the error code.
            if (resultCode.equals(ActivationLogic.ActivationResultCode.OK)) {
                String license = activationResultCustomModel.getJsonStr();
                String signature = activationResultCustomModel.getSignature();

                // The license JSON and signature are cached whenever activation returns OK, before
                // the plan check, so they are also stored in the LICENSE_EXPIRE case.
                licenseCacheLogic.saveLicenseCache(license, signature);

                ActivationLicense activationLicense = activationResultCustomModel
                        .getActivationResultModel().getLicense();

                // Only a license whose isHodai is true yields OK and a plan name; otherwise the
                // result is LICENSE_EXPIRE and no plan name is set.
                if (activationLicense.isHodai()) {
                    Log.d(TAG, "Activation OK");

                    result.setResultCode(UseStartActivationResultCode.OK);
                    result.setPlanName(activationLicense.getPlanname());
                } else {
                    Log.d(TAG, "Not hodai user");

                    result.setResultCode(UseStartActivationResultCode.LICENSE_EXPIRE);
                }

            } else {
                Log.d(TAG, "Activation logic failed");
                result.setResultCode(UseStartActivationResultCode.ACTIVATION_ERROR);
                result.setErrorCode(resultCode.toString());
            }
        }
        Log.d(TAG, "End doUseStartActivation");

        return result;
    }

    /**
     * Returns the master serial on success and null on failure; on failure it writes
     * ACTIVATION_ERROR and the auto-register code text into the given result instead of throwing.
     */
    private String doAutoRegister(UseStartActivationResult result) {
        Log.d(TAG, "Start doAutoRegister");

        String mSerial = null;

        AutoRegisterLogic.AutoRegisterResultModel autoRegisterResultModel = autoRegisterLogic.doAutoRegister();

        if (!autoRegisterResultModel.getEnumResultCode()
                .equals(AutoRegisterLogic.AutoRegisterResultCode.OK)) {
            Log.d(TAG, "AutoRegister failed");
            result.setResultCode(UseStartActivationResultCode.ACTIVATION_ERROR);
            result.setErrorCode(autoRegisterResultModel.getEnumResultCode().toString());
        } else {
            mSerial = autoRegisterResultModel.getM_serial();

            // The "SHODAI" preferences file receives the serial under "masterserial" and the
            // first-use time under "usestartdate".
            SharedPreferences preferences = mContext.getSharedPreferences("SHODAI",
                    Context.MODE_PRIVATE);
            // commit writes synchronously, so the serial is stored before the method goes on.
            preferences.edit().putString("masterserial", mSerial).commit();
            preferences.edit().putString("usestartdate", HodaiDateUtil.getCurrentTimeString())
                    .commit();

            String licenseStr = autoRegisterResultModel.getLicense_str();

            // Stores the license string returned by auto-registration as the default license
            // through DefaultLicensePlanUtil.
            DefaultLicensePlanUtil.saveDefaultLicenseStr(mContext, licenseStr);
        }

        // Logs only whether a serial was obtained, not its value.
        Log.d(TAG, String.format("Master serial set: %b", !TextUtils.isEmpty(mSerial)));
        Log.d(TAG, "End doAutoRegister");
        return mSerial;
    }

}
