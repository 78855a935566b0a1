/*
 * Builds the Bundle answer for a buy-intent request. Checks run in order: API version, package
 * name, item type and master serial through validateParam, then a non-empty product id, then a
 * payload of at most 256 characters, then a local-cache ownership check through the injected
 * GetBuyIntentCacheLogic. Each failed check returns a Bundle holding only "RESPONSE_CODE". Once
 * all pass, the caller's callback supplies the billing dialog Intent, which is wrapped in a
 * PendingIntent. The final Bundle then always holds both "RESPONSE_CODE" and "BUY_INTENT".
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentCacheLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentLogic;
import com.aldatix.snhodai.logic.lib.model.billing.BillingResponseModel;
import com.aldatix.snhodai.logic.lib.util.ValidateUtil;

/**
 * GetBuyIntent Logic.<br>
 */
public class GetBuyIntentLogicImpl implements GetBuyIntentLogic {
    private static final String TAG = GetBuyIntentLogicImpl.class.getName();
    // constructor
    private Context mContext;
    // logic
    @Inject
    private GetBuyIntentCacheLogic getBuyIntentCacheLogic;

    /**
     * Constructor - class instance生成用
     * @param context context
     */
    @Inject
    public GetBuyIntentLogicImpl(final Context context) {
        // The context is kept for package validation and for creating the PendingIntent.
        this.mContext = context;
    }

    /**
     * @see com.aldatix.snhodai.logic.lib.logic.GetBuyIntentLogic#
     * doGetBuyIntent(int, java.lang.String, java.lang.String, java.lang.String,
     * java.lang.String, java.lang.String, GetBuyIntentBillingDlgCallback)
     */
    @Override
    public Bundle doGetBuyIntent(final int inApiVersion,
            final String packageName, final String productId, final String type,
            final String developerPayload, final String masterSerial,
            final GetBuyIntentBillingDlgCallback buyDlgCallback) {
        Log.d(TAG, "Start doGetBuyIntent");

        Bundle retBundle = new Bundle();

        BillingResponseModel.ResponseCodeEnum responseCode =
                BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK;

        // validation
        responseCode =
                validateParam(mContext, inApiVersion, packageName, type,
                        masterSerial);
        // The first failing validation code is returned alone, with no "BUY_INTENT" entry.
        if (!responseCode
                .equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {
            // validate NG
            retBundle.putInt("RESPONSE_CODE", responseCode.getValue());
            return retBundle;
        }

        // A null or empty product id gives DEVELOPER_ERROR before the cache or callback is
        // touched.
        if (TextUtils.isEmpty(productId)) {
            // no product id
            Log.d(TAG, "Product ID is empty");
            // developer error
            retBundle.putInt(
                    "RESPONSE_CODE",
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR
                            .getValue());
            return retBundle;
        }

        // The limit is inclusive. A payload of 256 characters passes and one of 257 returns
        // DEVELOPER_ERROR.
        if (developerPayload.length() > 256) {
            // developerPayload must be 256 chars or less
            Log.d(TAG, "Developer payload length over 256");
            // developer error
            retBundle.putInt(
                    "RESPONSE_CODE",
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR
                            .getValue());
            return retBundle;
        }

        // already owned check
        if (getBuyIntentCacheLogic.isPurchaseCacheOwned(packageName, productId)) {
            // already owned error
            Log.d(TAG, "Item already owned");
            // Ownership is judged from the local purchase cache only, so an item cached for this
            // package and product id is refused here.
            retBundle.putInt(
                    "RESPONSE_CODE",
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
                            .getValue());
            return retBundle;
        }

        // get billing dialog
        Intent buyIntentAct =
                buyDlgCallback.getBillingDlgIntent(packageName, productId,
                        developerPayload);
        // This stays null unless the callback returns an Intent. That is why "BUY_INTENT" can hold
        // null.
        PendingIntent pendingIntent = null;
        // 課金ダイアログActivityが取得できた場合
        if (buyIntentAct != null) {
            // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent that matches
            // the same Intent keeps its identity but takes the extras of this new Intent.
            pendingIntent =
                    PendingIntent.getActivity(mContext, 0, buyIntentAct,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Log.d(TAG, "Billing dlg activity is null");
            // developer error
            responseCode =
                    BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
        }

        // At this point the code is either OK or DEVELOPER_ERROR. It is DEVELOPER_ERROR when the
        // callback gave no Intent.
        retBundle.putInt("RESPONSE_CODE", responseCode.getValue());
        retBundle.putParcelable("BUY_INTENT", pendingIntent);

        Log.d(TAG, "End doGetBuyIntent");
        return retBundle;
    }

    /**
     * check param.<br>
     * @param context
     *            context
     * @param inApiVersion
     *            api version
     * @param packageName
     *            package name
     * @param type
     *            type
     * @param masterSerial
     *            masterSerialcode
     * @return error code
     */
    private BillingResponseModel.ResponseCodeEnum
            validateParam(final Context context, final int inApiVersion,
                    final String packageName, final String type,
                    final String masterSerial) {
        // The checks run in order: API version, package name, item type, master serial. The first
        // non-OK code is returned. If all pass, the OK code from the master serial check is
        // returned.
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

        // check type
        mRetCode = ValidateUtil.validateItemType(type);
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
        return mRetCode;
    }
}
