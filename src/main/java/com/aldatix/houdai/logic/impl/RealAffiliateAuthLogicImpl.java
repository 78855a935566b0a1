/*
 * Registers a real affiliate serial key and activates the license it grants, reporting the outcome
 * as a result code. doRealAffiliateAuth first rejects the request on a missing phone permission,
 * an existing master serial, a serial that fails formatting, or SIM info without a phone number.
 * Otherwise it saves the serial under "affiliateserial", calls registerSerialProc, and on success
 * calls activationProc. registerSerialProc stores the master serial and start date in the "SHODAI"
 * preferences on success. The saved affiliate serial is removed only after full success or one of
 * three definitive rejections, so other failures leave it saved.
 */
package com.aldatix.houdai.logic.impl;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.logic.RealAffiliateAuthLogic;
import com.aldatix.houdai.logic.RegisterLogic;
import com.aldatix.houdai.logic.SerialInputActivationLogic;
import com.aldatix.houdai.util.HodaiSerialUtil;
import com.aldatix.snhodai.logic.lib.util.HodaiDateUtil;

import java.util.Map;

/**
 * 本アフィリエイトキー入力時のロジック.
 *
 */
public class RealAffiliateAuthLogicImpl implements RealAffiliateAuthLogic {
    private static final String TAG = RealAffiliateAuthLogicImpl.class.getName();

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    @Inject
    public RealAffiliateAuthLogicImpl(Context context) {
        mContext = context;
    }

    @Override
    public RealAffiliateAuthResult doRealAffiliateAuth(
            String serial, Map<String, String> simCardInfo, boolean isNeedPermission) {

        Log.d(TAG, "Start doRealAffiliateAuth");

        RealAffiliateAuthResult result = new RealAffiliateAuthResult();

        SharedPreferences preferences = mContext.getSharedPreferences("SHODAI", 0);

        // The permission is checked only when isNeedPermission is true; with false the flow
        // continues even without it.
        if ((isNeedPermission) && (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                                   != PackageManager.PERMISSION_GRANTED)) {
            Log.d(TAG, "Phone permission is not granted");
            result.setResultCode(RealAffiliateAuthResultCode.ERR_PHONE_PERMISSION);
        } else {

            // check master serial
            String masterSerial = preferences.getString("masterserial", null);
            // A stored master serial means a serial was already registered, so the request ends
            // with ERR_STARTED before any network call.
            if (!TextUtils.isEmpty(masterSerial)) {
                Log.d(TAG, "Authenticated");
                result.setResultCode(RealAffiliateAuthResultCode.ERR_STARTED);
                Log.d(TAG, "End doRealAffiliateAuth");
            } else {
                // check serial
                String authSerial  = HodaiSerialUtil.formingSerial(serial);
                // A null from formingSerial rejects the input; otherwise the returned form, not
                // the raw input, is what gets saved and registered.
                if (authSerial == null) {
                    Log.d(TAG, "Serial check error");
                    result.setResultCode(RealAffiliateAuthResultCode.ERR_SERIAL_CHECK);
                    Log.d(TAG, "End doRealAffiliateAuth");
                } else {
                    // A null map passes this check and is handed to registration as is; only a
                    // non-null map with an empty or missing "tel" entry is rejected.
                    if ((simCardInfo != null) &&
                        TextUtils.isEmpty(simCardInfo.get("tel"))) {
                        // device can not get sim card info
                        Log.d(TAG, "Sim card info error");
                        result.setResultCode(RealAffiliateAuthResultCode.ERR_SIMCARD_INFO);
                        Log.d(TAG, "End doRealAffiliateAuth");
                    } else {
                        // save serial
                        preferences.edit().putString("affiliateserial", authSerial).commit();
                        // execute register api
                        registerSerialProc(authSerial, simCardInfo, result);
                        // registerSerialProc leaves the result code untouched on success, so this
                        // comparison relies on the code a new RealAffiliateAuthResult starts with.
                        if (result.getResultCode().equals(RealAffiliateAuthResultCode.OK)) {
                            activationProc(result);
                            // If activation fails the affiliate serial stays saved, even though
                            // registration has already stored the master serial.
                            if (result.getResultCode().equals(RealAffiliateAuthResultCode.OK)) {
                                // activation finished, remove saved serial
                                preferences.edit().remove("affiliateserial").commit();
                            }
                        } else if (result.getResultCode().equals(RealAffiliateAuthResultCode.INFO_ALREADY_USED) ||
                                   result.getResultCode().equals(RealAffiliateAuthResultCode.INFO_INVALID_SERIAL) ||
                                   result.getResultCode().equals(RealAffiliateAuthResultCode.WARN_SIMCARD_PARAM)) {
                            // remove not activated serial
                            preferences.edit().remove("affiliateserial").commit();
                        }
                        Log.d(TAG, "End doRealAffiliateAuth");
                    }
                }
            }
        }
        return result;
    }

    /**
     * シリアルキーの登録処理を実行.
     * @param serial シリアルキー
     * @param simCardInfo SIMカード情報
     * @param result シリアルキー登録処理結果格納オブジェクト
     */
    private  void registerSerialProc(String serial, Map<String, String> simCardInfo, RealAffiliateAuthResult result) {
        Log.d(TAG, "Start registerSerialProc");
        RegisterLogic.RegisterResultCode resultCode;
        // The device's Android id, the serial, two false flags and the SIM map are passed as
        // given; the branches below turn each register code into the matching auth code.
        RegisterLogic.RegisterResultModel resultModel = registerLogic.doRegister(MHApp.getAndroidId(), serial, false, false, simCardInfo);
        resultCode = resultModel.getEnumResultCode();
        if (resultCode.equals(RegisterLogic.RegisterResultCode.OK)) {
            // register serial success, save Master Serial
               SharedPreferences preferences = mContext.getSharedPreferences("SHODAI", 0);
            // Storing the master serial here makes later doRealAffiliateAuth calls end with
            // ERR_STARTED and lets the app list check skip the auto-registration request.
            String masterSerial = resultModel.getM_serial();
            preferences.edit().putString("masterserial", masterSerial).commit();
            // save start date
            preferences.edit().putString("usestartdate", HodaiDateUtil.getCurrentTimeString()).commit();
        } else if (resultCode.equals(RegisterLogic.RegisterResultCode.ERR_NO_NETWORK)) {
            result.setResultCode(RealAffiliateAuthResultCode.ERR_NO_NETWORK);
        } else if (resultCode.equals(RegisterLogic.RegisterResultCode.INFO_ALREADY_USED)) {
            result.setResultCode(RealAffiliateAuthResultCode.INFO_ALREADY_USED);
        } else if (resultCode.equals(RegisterLogic.RegisterResultCode.INFO_INVALID_SERIAL)) {
            result.setResultCode(RealAffiliateAuthResultCode.INFO_INVALID_SERIAL);
        } else if (resultCode.equals(RegisterLogic.RegisterResultCode.WARN_SIMCARD_PARAM)) {
            result.setResultCode(RealAffiliateAuthResultCode.WARN_SIMCARD_PARAM);
        } else {
            result.setResultCode(RealAffiliateAuthResultCode.REGISTER_ERR_UNKNOWN);
            // Any register code not handled above is reported under one generic result, with the
            // code's name kept as the error code.
            result.setErrorCode(resultCode.toString());
        }
        Log.d(TAG, String.format("Result code: %s", result.getResultCode().toString()));
        Log.d(TAG, "End registerSerialProc");
    }

    /**
     * シリアルキーの認証処理を実行.
     * @param result シリアルキー認証処理結果格納オブジェクト
     */
    private void activationProc(RealAffiliateAuthResult result) {
        Log.d(TAG, "Start activationProc");
        SerialInputActivationLogic.SerialInputActivationResult activationResult =
                serialInputActivationLogic.doSerialActivation();
        // On success only the plan name is copied; the result code set earlier stays as it was.
        if (activationResult.getResultCode().equals(SerialInputActivationLogic.SerialInputActivationResultCode.OK)) {
            result.setPlanName(activationResult.getPlanName());
        } else {
            result.setResultCode(RealAffiliateAuthResultCode.ACTIVATION_ERR_UNKNOWN);
            // Any activation failure is reported under one generic code, with the activation's own
            // error code carried alongside.
            result.setErrorCode(activationResult.getErrorCode());
        }
        Log.d(TAG, String.format("Result code: %s", result.getResultCode().toString()));
        Log.d(TAG, "End activationProc");
    }

    /** Context */
    private Context mContext;

    /**
     * Injected by Guice after construction; the annotation sits above the doc comment but still
     * applies to this field.
     */
    @Inject
    /** 登録 */
    private RegisterLogic registerLogic;

    /** ライセンス認証 */
    @Inject
    private SerialInputActivationLogic serialInputActivationLogic;

}
