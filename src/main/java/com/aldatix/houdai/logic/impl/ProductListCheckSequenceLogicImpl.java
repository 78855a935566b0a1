/*
 * Runs the checks done before the app list is shown, using the "SHODAI" preferences and two
 * injected logic objects. doCheckSequence calls them in a fixed order: pending affiliate serial,
 * auto-registration, tutorial, store update. It stops at the first check that returns true, so
 * later checks and their side effects, such as the app settings request and the old app file
 * deletion, only happen when all earlier ones pass. Each check writes its findings into the one
 * result model, which is returned to the caller.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.logic.AppUpdateCheckSequenceLogic;
import com.aldatix.houdai.logic.GetAppSettingLogic;
import com.aldatix.houdai.logic.ProductListCheckSequenceLogic;
import com.aldatix.houdai.util.AppDownloadUtil;

/**
 * アプリ一覧画面表示時の各種チェックのロジック.
 *
 */
public class ProductListCheckSequenceLogicImpl implements ProductListCheckSequenceLogic {
    private static final String TAG = ProductListCheckSequenceLogicImpl.class.getName();


    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    @Inject
    public ProductListCheckSequenceLogicImpl(Context context) {
        mContext = context;
    }

    @Override
    public ProductListCheckResultModel doCheckSequence() {
        Log.d(TAG, "Start doCheckSequence");
        // The model is returned whether or not a check stopped the sequence; a check that stops it
        // may set a flag, an error code, or neither.
        ProductListCheckResultModel result = new ProductListCheckResultModel();

        // checks run in order and stop at the first one that needs action
        if (!checkRealAffiliate(result) && !checkAutoRegister(result) && !checkTutorial(result)
                && !checkStoreUpdate(result)) {
            // Reached only when all four checks returned false.
            Log.d(TAG, "All Check is passing");
        }

        Log.d(TAG, "End doCheckSequence");
        return result;
    }

    /**
     * 本アフィリエイトチェック.
     *
     * @param result チェック結果格納用モデルオブジェクト
     * @return true:本アシリエイトキー入力要、false:不要
     */
    private boolean checkRealAffiliate(ProductListCheckResultModel result) {
        Log.d(TAG, "Start checkRealAffiliate");
        boolean bResult = false;
        SharedPreferences preferences = mContext.getSharedPreferences("SHODAI", 0);
        // RealAffiliateAuthLogicImpl saves the serial here before registering and removes it only
        // on full success or a definitive rejection, so a value found here means that input did
        // not finish.
        String serial  = preferences.getString("affiliateserial", null);
        if (!TextUtils.isEmpty(serial)) {
            Log.d(TAG, "Need real affiliate");
            bResult = true;
            result.setIsRealAffiliate(true);
            result.setRealAffiliateSerial(serial);
        }
        Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));
        Log.d(TAG, "End checkRealAffiliate");
        return bResult;
    }

    /**
     * 自動登録状況チェック.
     *
     * @param result チェック結果格納用モデルオブジェクト
     * @return true:自動登録中、false：自動登録完了
     */
    private boolean checkAutoRegister(ProductListCheckResultModel result) {
        Log.d(TAG, "Start checkAutoRegister");
        boolean bResult = false;
        SharedPreferences preferences = mContext.getSharedPreferences("SHODAI", 0);
        String mSerial  = preferences.getString("masterserial", null);
        // A stored master serial means registration has already happened, so no network call is
        // made and the check passes.
        if (!TextUtils.isEmpty(mSerial)) {
            // already set MasterSerial, auto register is finished
            Log.d(TAG, "No auto register");
        } else {
            // do GetAppSetting API
            GetAppSettingLogic.GetAppSettingResultModel resultModel = getAppSettingLogic.doGetAppSetting();
            // Three outcomes: OK stops the sequence only if auto-registration is on; a network
            // error stops it without setting any flag or error code; any other code stops it and
            // records the code's name.
            if (resultModel.getEnumResultCode().equals(GetAppSettingLogic.GetAppSettingResultCode.OK)) {
                if (resultModel.isAutoregister()) {
                    Log.d(TAG, "Auto register");
                    bResult = true;
                    result.setIsAutoRegister(true);
                } else {
                    Log.d(TAG, "Not auto register");
                }
            } else if (resultModel.getEnumResultCode().equals(GetAppSettingLogic.GetAppSettingResultCode.ERR_NETWORK)) {
                Log.d(TAG, "GetAppSetting api ERR_NETWORK");
                bResult = true;
            } else {
                Log.d(TAG, "GetAppSetting api failed");
                bResult = true;
                result.setErrorCode(resultModel.getEnumResultCode().toString());
            }
        }
        Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));
        Log.d(TAG, "End checkAutoRegister");
        return bResult;
    }

    /**
     * チュートリアルスキップチェック.
     *
     * @param result チェック結果格納用モデルオブジェクト
     * @return true:チュートリアル起動要、false:チュートリアル不要
     */
    private boolean checkTutorial(ProductListCheckResultModel result) {
        Log.d(TAG, "Start checkTutorial");
        boolean bResult = false;
        SharedPreferences preferences = mContext.getSharedPreferences("SHODAI", 0);
        boolean flag = preferences.getBoolean("introduction", false);
        // A missing "introduction" flag defaults to false, so the tutorial is requested whenever
        // the flag was never set.
        if (!flag) {
            Log.d(TAG, "Start Tutorial Activity");
            bResult = true;
            result.setIsTutorial(true);
        }
        Log.d(TAG, "End checkTutorial");
        return bResult;
    }

    /**
     * ストアアップデート要否チェック.
     *
     * @param result チェック結果格納用モデルオブジェクト
     * @return true:アップデート要、false:不要
     */
    private boolean checkStoreUpdate(ProductListCheckResultModel result) {
        Log.d(TAG, "Start checkStoreUpdate");
        // The old app file is deleted each time this check runs, before the update check and
        // whatever its result.
        boolean bResult = false;
        // delete old app file
        new AppDownloadUtil(mContext).deleteAppFile(null);
        // check Store Update
        if (appUpdateCheckSequenceLogic.checkAppUpdate()) {
            Log.d(TAG, "Exist store update");
            bResult = true;
            // start Store UpdateActivity
            Log.d(TAG, "start startStoreUpdateActivity");
            result.setIsStoreUpdate(true);
        } else {
            Log.d(TAG, "Not exist store update");
        }
        // True here means a store update exists and the result model's store update flag has been
        // set.
        Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));
        Log.d(TAG, "End checkStoreUpdate");
        return bResult;
    }

    /** Context */
    private Context mContext;

    /** アプリアップデートチェック結果判定 */
    @Inject
    private AppUpdateCheckSequenceLogic appUpdateCheckSequenceLogic;

    /** アプリ設定取得 */
    @Inject
    GetAppSettingLogic getAppSettingLogic;
}
