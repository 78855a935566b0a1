/*
 * Rebuilds the local purchase cache from the purchases API when the cache has expired. Under a
 * shared lock, it opens one ActiveAndroid transaction and deletes all purchase data. It then pages
 * through doGetPurchasesApi with a continuation token, inserting each page, and finally stores the
 * last order ID from the final page. The transaction is marked successful only when every step
 * succeeded. A failure, or a not-modified reply, therefore ends the transaction uncommitted and
 * keeps the previous cache.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.BillingLibApp;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesApiLogic;
import com.aldatix.snhodai.logic.lib.logic.UpdatePurchasesCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;

import java.util.List;

public class UpdatePurchasesCacheLogicImpl implements UpdatePurchasesCacheLogic {
    private static final String TAG = UpdatePurchasesCacheLogicImpl.class.getName();

    @Inject
    private GetPurchasesApiLogic getPurchasesApiLogic;

    /**
     * 購入情報キャッシュ更新処理<br>
     * 1.購入情報キャッシュの更新要否を判断する<br>
     * 2.購入情報キャッシュの更新を行う
     *
     * @param masterSerial マスタシリアル
     */
    @Override
    public void updatePurchaseCache(String masterSerial) {

        // 洗い替え処理実行中に、途中で他の購入情報キャッシュ更新が実行されることを防ぐため、排他制御
        synchronized (BillingLibApp.updatePurchaseCacheLockObject) {

            Log.d(TAG, "Start updatePurchaseCache");

            // 1.購入情報キャッシュの更新要否を判断する
            // 購入情報キャッシュの有効期限切れかチェックする
            if (!PurchaseCacheUtil.isCacheExpired()) {
                // 有効期限切れでない場合、更新不要
                Log.d(TAG, "Purchase cache not update");
                // Returns before any transaction is opened, so an unexpired cache is left
                // untouched.
                return;
            }

            // 2.購入情報キャッシュ洗い替え
            String continuationToken = "";
            // Stays 0 unless a page returns OK. After that it is overwritten by each page, so the
            // value stored at the end is the one from the final page.
            long lastOrderId = 0;
            // This same cached value is sent on every page request. It is not replaced by the
            // order ID returned from a previous page.
            long lastOrderIdCache = PurchaseCacheUtil.getLastOrderId();

            ActiveAndroid.beginTransaction();
            // 1)購入関連テーブルの削除
            // 削除に失敗した場合は以降の更新処理を行わない
            boolean bModified = PurchaseCacheUtil.deleteAllDataWithoutTransaction();

            if (bModified) {
                do {
                // 2)購入情報取得APIを呼び出して取得した購入データを購入情報キャッシュに挿入する
                GetPurchasesApiLogic.GetPurchasesResultModel resultModel
                    = getPurchasesApiLogic.doGetPurchasesApi(masterSerial, continuationToken, lastOrderIdCache);
                // Paging continues while the returned token is non-empty. A null or empty token
                // from a page ends the loop.
                if (resultModel.getEnumResultCode().equals(GetPurchasesApiLogic.GetPurchasesResultCode.OK)) {

                    List<GetPurchaseDataModel> purchaseDataModels = resultModel.getPurchaseDataList();
                    bModified = PurchaseCacheUtil.updatePurchaseDataWithoutTransaction(purchaseDataModels);
                    if (!bModified) {
                        Log.d(TAG, "Update purchase data failed");
                        break;
                    }

                    lastOrderId = resultModel.getLastOrderId();
                    continuationToken = resultModel.getContinuationToken();

                } else {
                    if (resultModel.getEnumResultCode().equals(GetPurchasesApiLogic.GetPurchasesResultCode.INFO_NOT_MODIFIED)) {
                        Log.d(TAG, "Purchase data is not modified");
                    } else {
                        Log.d(TAG, "GetPurchases API error");
                    }
                    // INFO_NOT_MODIFIED is handled like an error here. The transaction is not
                    // committed, so the deleted rows come back and the old cache stays.
                    bModified = false;
                    break;
                }

                } while (!TextUtils.isEmpty(continuationToken));
            }

            if (bModified) {
                // 3)最後に取得したlastOrderIdで購入情報キャッシュを更新する
                bModified = PurchaseCacheUtil.updatePurchaseCacheDataWithoutTransaction(lastOrderId);
            }

            if (bModified) {
                ActiveAndroid.setTransactionSuccessful();
            }
            // Runs whether or not the update succeeded. Without setTransactionSuccessful, SQLite
            // rolls back every change made since beginTransaction.
            ActiveAndroid.endTransaction();

            Log.d(TAG, "End updatePurchaseCache");

        }
    }
}
