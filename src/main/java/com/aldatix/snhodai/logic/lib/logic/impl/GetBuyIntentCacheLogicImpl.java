/*
 * Reports whether the local purchase cache already holds a SKU for a package by passing the
 * question straight to PurchaseCacheUtil.isItemOwned and logging the answer.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.util.Log;

import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentCacheLogic;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;

/**
 * GetBuyIntent Cache Logic.<br>
 */
public class GetBuyIntentCacheLogicImpl implements GetBuyIntentCacheLogic {
    private static final String TAG =
            GetBuyIntentCacheLogicImpl.class.getName();

    /**
     * Constructor - class instance生成用
     */
    public GetBuyIntentCacheLogicImpl() {
    }

    /**
     * @see com.aldatix.snhodai.logic.lib.logic.GetBuyIntentCacheLogic#
     * isPurchaseCacheOwned(java.lang.String, java.lang.String)
     */
    @Override
    public boolean isPurchaseCacheOwned(final String packageName,
            final String sku) {
        Log.d(TAG, "Start checkCacheOwned");
        boolean result = false;

        // The false start value is always replaced here. The answer depends only on the cache,
        // with no server call.
        result = PurchaseCacheUtil.isItemOwned(packageName, sku);

        Log.d(TAG, String.format("Result: %s", Boolean.toString(result)));
        Log.d(TAG, "End checkCacheOwned");

        return result;
    }
}
