/*
 * Carries out the purchase itself once the dialog has collected a password. An empty password is
 * rejected locally with no network call. Otherwise the buy API is called: on success its purchase
 * data and signature are wrapped in a model, handed to the completion logic, and returned with
 * RESULT_OK. On failure createError maps the result code to a localized message and a restart
 * result, and an already-owned answer also stores its purchase data through PurchaseCacheUtil.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.logic.AppBillingBuyItemLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentCompLogic;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;

/**
 * アプリ内課金 商品購入ロジック.<br>
 */
public class AppBillingBuyItemLogicImpl implements
    AppBillingBuyItemLogic {
    // タグ
    private static final String TAG = AppBillingBuyItemLogicImpl.class.getName();
    
    /**
     * Guice injects these fields after construction; buyItemProcess calls the buy API first and
     * the completion logic only after a successful purchase.
     */
    @Inject
    private GetBuyIntentApiLogic getBuyIntentApiLogic;
    
    @Inject
    private GetBuyIntentCompLogic getBuyIntentCompLogic;
    
    /**
     * Used only to look up localized error strings from resources.
     */
    private Context mContext;

    /**
     * コンストラクタ.<br>
     * 
     * @param context context
     */
    @Inject
    public AppBillingBuyItemLogicImpl(Context context) {
        this.mContext = context;
    }

    /**
     * 購入処理を実行する.<br>
     *
     * @param packageName 購入アプリ
     * @param productId 商品ID
     * @param masterSerial マスターシリアル
     * @param snId ユーザID
     * @param password パスワード
     * @param developerPayload 開発者ペイロード
     * @param priceAmountMicros 商品価格（マイクロ単位）
     * @param option オプション
     *
     * @return BuyBillingDlgResultModel 購入処理実行結果内部モデル
     */
    @Override
    public AppBillingBuyItemLogic.BuyBillingDlgResultModel buyItemProcess(String packageName,
            String productId, String masterSerial, String snId, String password, 
                        String developerPayload, long priceAmountMicros, String option) {
        // Exactly one of three outcomes is set: a local password error, RESULT_OK with dataModel,
        // or an error from createError. Only the OK path fills dataModel on the result.
        Log.d(TAG, "Start buyItemProcess");
        // 戻り値の生成
        AppBillingBuyItemLogic.BuyBillingDlgResultModel resultModel =
                new AppBillingBuyItemLogic.BuyBillingDlgResultModel();
        // パスワードの空チェックを行う
        if (!checkInputPassword(password)) {
            Log.d(TAG, "Password is empty");
            // An empty password gives plain RESULT_ERROR. The API-failure results set in
            // createError are the restart variants instead.
            resultModel.result = AppBillingBuyItemLogic.BuyBillingDlgResult.RESULT_ERROR;
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.billing_password_empty);
        } else {
            // 購入APIにより購入を実行
            GetBuyIntentApiLogic.GetBuyIntentResultModel getBuyIntentApiModel = getBuyIntentApiLogic
                    .doGetBuyIntentApi(packageName, productId, masterSerial, snId, password, 
                            developerPayload, priceAmountMicros, option);
            // 購入が正常に行われた場合
            if (getBuyIntentApiModel.getEnumResultCode().equals(
                    GetBuyIntentApiLogic.GetBuyIntentResultCode.OK)) {
                // The purchase data and signature from the API response are passed on unchanged to
                // the completion step.
                Log.d(TAG, "Success buy item");
                // 購入情報を購入完了APIに送信
                
                //入力されたデータからModelを作成
                GetPurchaseDataModel dataModel = new GetPurchaseDataModel(
                        getBuyIntentApiModel.getPurchase_data(), getBuyIntentApiModel.getSignature());
                
                // Completion runs before the result is marked OK, but nothing from this call is
                // read, so its outcome does not change the result set below.
                getBuyIntentCompLogic.doCompleteBuyIntent(dataModel);
                
                // 購入成功状態を生成
                resultModel.result = AppBillingBuyItemLogic.BuyBillingDlgResult.RESULT_OK;
                // The same model sent to completion is returned, so the caller sees the purchase
                // data and signature.
                resultModel.dataModel = dataModel;
            } else {
                // エラー情報を生成
                createError(getBuyIntentApiModel, resultModel);
                
                // すでにアイテムを保持しているエラーの場合
                // 購入情報をキャッシュに保存する
                if (getBuyIntentApiModel.getEnumResultCode().equals(
                        GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_ITEM_ALREADY_OWNED)) {
                    // createError has already set the already-owned message. The purchase data
                    // that came with this failure response is then stored through
                    // PurchaseCacheUtil.
                    GetPurchaseDataModel dataModel = new GetPurchaseDataModel(
                            getBuyIntentApiModel.getPurchase_data(), 
                            getBuyIntentApiModel.getSignature());
                    PurchaseCacheUtil.insertCacheData(dataModel);
                }
            }
            Log.d(TAG, "End buyItemProcess");
        }
        return resultModel;
    }
    
    /**
     * Check input password.<br>
     *
     * @param password パスワード
     *
     * @return true  正常な値
     *         false パスワードが未入力（空）
     */
    private boolean checkInputPassword(String password) {
        // Both null and "" count as empty under TextUtils.isEmpty. Any other string, even
        // whitespace, passes.
        Log.d(TAG, "Start checkInputPassword");
        // 処理結果
        boolean bResult = false;

        // パスワードが未入力（空）のチェックを行う
        if (!TextUtils.isEmpty(password)) {
            // 正常に処理を行う
            bResult = true;
        }
        Log.d(TAG, "End checkInputPassword");
        return bResult;
    }

    /**
     * エラー情報を生成する.<br>
     *
     * @param getBuyIntentApiModel 返却モデル
     * @param resultModel 返却エラーモデル
     */
    private void createError(GetBuyIntentApiLogic.GetBuyIntentResultModel getBuyIntentApiModel,
            AppBillingBuyItemLogic.BuyBillingDlgResultModel resultModel) {
        Log.d(TAG, "Start createError");
        // The restart result is set first as the default for every known code. Only the final else
        // branch replaces it with the unknown-error variant.
        resultModel.result = AppBillingBuyItemLogic.BuyBillingDlgResult.RESULT_ERROR_RESTART;
        
        // 結果がネットワークエラーの場合
        if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.ERR_NO_NETWORK)) {
            // Each recognized result code gets its own localized string resource. The order of the
            // checks does not matter, because each branch tests for a single distinct enum value.
            Log.d(TAG, "Network error");
            // ネットワーク接続なしのエラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.billing_no_network);
            // 結果が商品なしの場合
        } else if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_NOPRODUCT)) {
            Log.d(TAG, "No product");
            // 購入エラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.buy_no_product_error);
            // 結果が購入アイテムが使用不可能の場合
        } else if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_DISABLED_PRODUCT)) {
            Log.d(TAG, "Disabled product");
            // 購入エラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.buy_disabled_product_error);
            // 結果が購入アイテムすでに保持の場合
        } else if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_ITEM_ALREADY_OWNED)) {
            Log.d(TAG, "Already owned");
            // 購入エラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.buy_item_already_owned_error);
            // 結果金額変更の場合
        } else if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_PRICE_CHANGED)) {
            Log.d(TAG, "Price changed");
            // 購入エラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.buy_price_changed_error);
            // 結果がパスワード不一致の場合
        } else if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_WRONG_PASSWORD)) {
            Log.d(TAG, "Wrong password");
            // 購入エラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.buy_wrong_password_error);
            // 結果がアカウントロックの場合
        } else if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_ACCOUNT_LOCKED)) {
            Log.d(TAG, "Account locked");
            // 購入エラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.buy_account_locked_error);
            // 結果が競合の場合
        } else if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_CONFLICT)) {
            Log.d(TAG, "Conflict");
            // 購入エラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.buy_conflict_error);
            // 結果がクレジットカード有効期限切れの場合
        } else if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_CARD_EXPIRED)) {
            Log.d(TAG, "Cart expired");
            // 購入エラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.buy_card_expired_error);
            // 結果がカードエラーの場合
        } else if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_CARD_ERROR)) {
            Log.d(TAG, "Card error");
            // 購入エラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.buy_card_error);
            // 結果がポイント額不足である場合
        } else if (getBuyIntentApiModel.getEnumResultCode().equals(
                GetBuyIntentApiLogic.GetBuyIntentResultCode.INFO_INSUFFICIENT_POINT)) {
            Log.d(TAG, "Insufficient point");
            // 購入エラーメッセージを記述
            resultModel.errorMessage = mContext.getResources().getString(
                    R.string.buy_insufficient_point_error);
            // その他のエラーの場合
        } else {
            Log.d(TAG, "Unknown error");
            // A code that matches none of the branches above, including any value added to the
            // enum later, is reported with its enum name as the message instead of a localized
            // string.
            resultModel.result = AppBillingBuyItemLogic.BuyBillingDlgResult.RESULT_UNKNOWN_ERROR_RESTART;
            // 結果の文字列をエラーメッセージに記述
            resultModel.errorMessage = getBuyIntentApiModel.getEnumResultCode().toString();
        }
        Log.d(TAG, "End createError");
    }
}
