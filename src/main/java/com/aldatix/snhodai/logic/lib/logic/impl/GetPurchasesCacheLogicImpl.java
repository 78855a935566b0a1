/*
 * Reads one page of cached purchases for a package from PurchaseCacheUtil, starting at the given
 * continuation token. Each cached record is split into three parallel lists: product ids, purchase
 * data and signatures. The result carries the next continuation token and OK. If the cache returns
 * no model at all, the result carries only ERR_UNKNOWN, with no lists or token.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.PurchaseCacheModel;
import com.aldatix.snhodai.logic.lib.model.table.PurchaseDataRecord;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * GetPurchases Cache Logic.<br>
 */
public class GetPurchasesCacheLogicImpl implements GetPurchasesCacheLogic {
    private static final String TAG =
            GetPurchasesCacheLogicImpl.class.getName();
    // api logic
    @Inject
    private GetPurchasesApiLogic getPurchasesApiLogic;

    /**
     * Constructor - class instance生成用
     */
    public GetPurchasesCacheLogicImpl() {
    }

    /**
     * @see com.aldatix.snhodai.logic.lib.logic.GetPurchasesCacheLogic#
     * getPurchaseCacheData(java.lang.String, java.lang.String)
     */
    @Override
    public GetPurchaseCacheResultModel getPurchaseCacheData(
            final String packageName, final String continuationToken) {
        Log.d(TAG, "Start getPurchaseCacheData");

        // The continuation token is passed through to the cache lookup, which decides which page
        // of records to return.
        PurchaseCacheModel cacheModel =
                PurchaseCacheUtil
                        .getPurchaseDataList(packageName, continuationToken);

        // A null cache model is treated as an error. An empty record list, by contrast, still
        // reaches the OK path below.
        if (cacheModel == null) {
            Log.d(TAG, "Purchase cache model is null");
            // データなければエラー扱い
            GetPurchaseCacheResultModel resultModel =
                    new GetPurchaseCacheResultModel();
            resultModel.setResult_code(GetPurchaseCacheResultCode.ERR_UNKNOWN
                    .toString());
            return resultModel;
        }

        GetPurchaseCacheResultModel retModel =
                createResultModel(cacheModel.getPurchaseDataRecords());
        // The token from the cache model is copied as is, so the caller can ask for the next page
        // with it.
        retModel.setContinuationToken(cacheModel.getContinuationToken());
        retModel.setResult_code(GetPurchaseCacheResultCode.OK.toString());

        Log.d(TAG, "End getPurchaseCacheData");

        return retModel;
    }

    /**
     * GetPurchaseCacheResultModelにデータを設定する<br>
     * @param records
     *            キャッシュデータリスト
     * @return GetPurchaseCacheResultModel
     */
    private GetPurchaseCacheResultModel createResultModel(
            final List<PurchaseDataRecord> records) {
        Log.d(TAG, "Start createResultModel");
        GetPurchaseCacheResultModel retModel = new GetPurchaseCacheResultModel();

        ArrayList<String> purchaseItemList = new ArrayList<String>();
        ArrayList<String> purchaseDataList = new ArrayList<String>();
        ArrayList<String> dataSignatureList = new ArrayList<String>();

        // Index i of each list comes from the same record, so the lists stay aligned. For example,
        // two records give three lists of size 2, and entry 1 of each describes the second record.
        // An empty record list gives three empty lists.
        for (PurchaseDataRecord data : records) {
            purchaseItemList.add(data.productId);
            purchaseDataList.add(data.result);
            dataSignatureList.add(data.signature);
        }

        retModel.setPurchaseItemList(purchaseItemList);
        retModel.setPurchaseDataList(purchaseDataList);
        retModel.setDataSignatureList(dataSignatureList);

        Log.d(TAG, "End createResultModel");
        return retModel;
    }
}
