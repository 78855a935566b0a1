/*
 * Asks the server, through the injected GetBuyIntentVerifyApiLogic, whether a product is owned for
 * a package and master serial. An OK answer means the purchase data and signature from the reply
 * are stored in the local purchase cache. The server's result code is returned unchanged in every
 * case. The local boolean only feeds the log line.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentVerifyApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentVerifyLogic;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;

/**
 * GetBuyIntentVerify Logic.<br>
 */
public class GetBuyIntentVerifyLogicImpl implements GetBuyIntentVerifyLogic {
    private static final String TAG =
            GetBuyIntentVerifyLogicImpl.class.getName();
    // api logic
    @Inject
    private GetBuyIntentVerifyApiLogic getBuyIntentVerifyApiLogic;

    /**
     * Constructor - class instance生成用
     */
    public GetBuyIntentVerifyLogicImpl() {
    }

    /**
     * @see com.aldatix.snhodai.logic.lib.logic.
     * GetBuyIntentVerifyLogic#isPurchaseOwned(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public GetBuyIntentVerifyApiLogic.GetBuyIntentVerifyResultCode isPurchaseOwned(
            final String packageName, final String masterSerial,
            final String productId) {
        Log.d(TAG, "Start isPurchaseOwned");
        boolean result = false;

        // Verify check
        GetBuyIntentVerifyApiLogic.GetBuyIntentVerifyResultModel apiResult =
                getBuyIntentVerifyApiLogic.doGetBuyIntentVerifyApi(packageName,
                        masterSerial, productId);
        // Only OK writes to the cache. Any other result code leaves the cache unchanged.
        if (apiResult.getEnumResultCode().equals(
                GetBuyIntentVerifyApiLogic.GetBuyIntentVerifyResultCode.OK)) {
            // 購入済み
            result = true;
            // save data
            GetPurchaseDataModel saveModel =
                    new GetPurchaseDataModel(apiResult.getPurchase_data(),
                            apiResult.getSignature());
            // The purchase data and signature taken from the API reply are cached together, so
            // later cache reads return the pair the server sent.
            PurchaseCacheUtil.insertCacheData(saveModel);
        }
        Log.d(TAG, String.format("Result: %s", Boolean.toString(result)));
        Log.d(TAG, "End isPurchaseOwned");

        // The verify API's own code is returned, not the boolean, so callers can tell the kinds of
        // failure apart.
        return apiResult.getEnumResultCode();
    }
}
