/*
 * Handles a consume-purchase request in steps. It validates the API version, package name and
 * master serial, then rejects an empty purchase token. It then calls the injected
 * ConsumePurchaseApiLogic and maps that call's result code to a billing response code, returned as
 * its int value. When the server reports OK or INFO_ALREADY_CONSUMED, the cached purchase for the
 * package and token is deleted through PurchaseCacheUtil, so the local cache stops listing an item
 * the server treats as consumed. The API is reached only after every local check passes.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.ConsumePurchaseApiLogic;
import com.aldatix.snhodai.logic.lib.logic.ConsumePurchaseLogic;
import com.aldatix.snhodai.logic.lib.model.billing.BillingResponseModel;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;
import com.aldatix.snhodai.logic.lib.util.ValidateUtil;

/**
 * ConsumePurchase Logic.<br>
 */
public class ConsumePurchaseLogicImpl implements ConsumePurchaseLogic {
    /**
     * Log tag: the fully qualified class name.
     */
    private static final String TAG = ConsumePurchaseLogicImpl.class.getName();
    // constructor
    private Context mContext;
    // api logic
    @Inject
    private ConsumePurchaseApiLogic consumePurchaseApiLogic;

    /**
     * Constructor - class instance生成用
     * @param context context
     */
    @Inject
    public ConsumePurchaseLogicImpl(final Context context) {
        this.mContext = context;
    }

    /**
     * @see com.aldatix.snhodai.logic.lib.logic.ConsumePurchaseLogic#doConsumePurchase(int,
     * java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public int doConsumePurchase(final int apiVersion,
            final String packageName, final String purchaseToken,
            final String masterSerial) {
        Log.d(TAG, "Start doConsumePurchase");

        // The OK start value is replaced at once by the validation result. It only gives the
        // variable a defined value.
        BillingResponseModel.ResponseCodeEnum responseCode =
                BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK;

        // validation
        responseCode =
                validateParam(mContext, apiVersion, packageName, masterSerial);
        // Returns the first failing validation code without calling the server.
        if (!responseCode
                .equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {
            // validate NG
            return responseCode.getValue();
        }

        // Checked after validation, so a bad API version is reported before a missing token. A
        // null or empty token gives DEVELOPER_ERROR and no API call.
        if (TextUtils.isEmpty(purchaseToken)) {
            // no token
            Log.d(TAG, "Token is empty");
            // developer error
            return BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR
                    .getValue();
        }

        // API Call
        ConsumePurchaseApiLogic.ConsumePurchaseResultModel model =
                consumePurchaseApiLogic.doConsumePurchaseApi(packageName,
                        masterSerial, purchaseToken);

        // The server result maps as follows. OK becomes OK. ERR_NO_NETWORK becomes
        // SERVICE_UNAVAILABLE. WARN_REQUIRED_PARAM becomes DEVELOPER_ERROR. WARN_NO_MASTER_SERIAL
        // becomes ERROR. WARN_NO_PACKAGE becomes ITEM_UNAVAILABLE. INFO_INVALID_TOKEN and
        // INFO_ALREADY_CONSUMED both become ITEM_NOT_OWNED. Any other code becomes
        // DEVELOPER_ERROR. Only OK and INFO_ALREADY_CONSUMED also remove the token from the cache.
        if (model.getEnumResultCode().equals(
                ConsumePurchaseApiLogic.ConsumePurchaseResultCode.OK)) {
            // OK
            PurchaseCacheUtil.deleteCacheData(packageName, purchaseToken);

            responseCode =
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK;
        } else if (model.getEnumResultCode().equals(
                ConsumePurchaseApiLogic.ConsumePurchaseResultCode.ERR_NO_NETWORK)) {
            // chk network error
            responseCode =
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
        } else if (model.getEnumResultCode().equals(
                ConsumePurchaseApiLogic.ConsumePurchaseResultCode.WARN_REQUIRED_PARAM)) {
            // illegal parameter error
            responseCode =
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
        } else if (model.getEnumResultCode().equals(
                ConsumePurchaseApiLogic.ConsumePurchaseResultCode.WARN_NO_MASTER_SERIAL)) {
            // masterSerial error
            responseCode =
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ERROR;
        } else if (model.getEnumResultCode().equals(
                ConsumePurchaseApiLogic.ConsumePurchaseResultCode.WARN_NO_PACKAGE)) {
            // package name error
            responseCode =
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
        } else if (model.getEnumResultCode().equals(
                ConsumePurchaseApiLogic.ConsumePurchaseResultCode.INFO_INVALID_TOKEN)) {
            // token invalid
            responseCode =
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        } else if (model.getEnumResultCode().equals(
                ConsumePurchaseApiLogic.ConsumePurchaseResultCode.INFO_ALREADY_CONSUMED)) {
            // already consumed
            responseCode =
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
            // delete token
            PurchaseCacheUtil.deleteCacheData(packageName, purchaseToken);
        } else {
            // developer error(on exception or other)
            responseCode =
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
        }

        Log.d(TAG, "End doConsumePurchase");
        // Callers get the enum's int value, not the enum.
        return responseCode.getValue();
    }

    /**
     * check param.<br>
     * @param context
     *            context
     * @param inApiVersion
     *            api version
     * @param packageName
     *            package name
     * @param masterSerial
     *            masterSerialcode
     * @return error code
     */
    private BillingResponseModel.ResponseCodeEnum
            validateParam(final Context context, final int inApiVersion,
                    final String packageName, final String masterSerial) {
        // Runs the checks in a fixed order: API version, package name, then master serial. It
        // stops at the first non-OK code. The package check uses the context given, so it depends
        // on what ValidateUtil reads from it.
        Log.d(TAG, "Start validateParam");
        BillingResponseModel.ResponseCodeEnum mRetCode = null;

        // check versionCode
        mRetCode = ValidateUtil.validateApiVersion(inApiVersion);
        if (!mRetCode
                .equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {
            // error
            return mRetCode;
        }

        // check packageName
        mRetCode = ValidateUtil.validatePackageName(context, packageName);
        if (!mRetCode
                .equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {
            // error
            return mRetCode;
        }

        // check master serial
        mRetCode = ValidateUtil.validateMasterSerial(masterSerial);
        if (!mRetCode
                .equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {
            // error
            return mRetCode;
        }

        Log.d(TAG, "End validateParam");
        // This point is reached only when all three checks passed, so the value is the OK code
        // from the master serial check.
        return mRetCode;
    }
}
