/*
 * Stores a purchase into the local purchase cache once a buy intent finishes, so later ownership
 * checks against the cache can see it.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.util.Log;

import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentCompLogic;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;

/**
 * GetBuyIntentComp Logic.<br>
 */
public class GetBuyIntentCompLogicImpl implements GetBuyIntentCompLogic {
    private static final String TAG =
            GetBuyIntentCompLogicImpl.class.getName();

    /**
     * Constructor - class instance生成用
     */
    public GetBuyIntentCompLogicImpl() {
    }

    /**
     * @see com.aldatix.snhodai.logic.lib.logic.GetBuyIntentCompLogic#
     * doCompleteBuyIntent(com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel)
     */
    @Override
    public void doCompleteBuyIntent(
            final GetPurchaseDataModel purchaseDataModel) {
        Log.d(TAG, "Start doCompleteBuyIntent");

        // A null model is ignored. Nothing is cached and the caller gets no error signal.
        if (purchaseDataModel != null) {
            PurchaseCacheUtil.insertCacheData(purchaseDataModel);
        }

        Log.d(TAG, "End doCompleteBuyIntent");
    }

}
