/*
 * Prepares the data a purchase dialog needs before an in-app item can be bought. It runs a fixed
 * chain of checks and stops at the first failure: an empty user ID, the login check, the SKU
 * details lookup for the one product, the point balance, the card info, and then whether the item
 * is already owned. Each failure is written into one shared result model, either through
 * setNetworkError or setUnknownError or as a specific result code. Only the fully successful path
 * attaches the collected item and user info with RESULT_OK. The two helpers pull the price out of
 * the SKU JSON and decide whether points cover it.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.logic.AppBillingBuyInitLogic;
import com.aldatix.houdai.logic.GetCardInfoApiLogic;
import com.aldatix.houdai.logic.LoginCheckLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBalanceApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentVerifyApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentVerifyLogic;
import com.aldatix.snhodai.logic.lib.logic.GetSkuDetailsApiLogic;
import com.aldatix.snhodai.logic.lib.model.billing.BillingItemDetailModel;
import com.aldatix.snhodai.logic.lib.model.billing.BillingResponseModel;
import com.aldatix.snhodai.logic.lib.util.BillingItemDetailUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリ内課金 購入処理実行 初期化Logic.<br>
 */
public class AppBillingBuyInitLogicImpl implements
        AppBillingBuyInitLogic {
    // タグ名
    private static final String TAG = AppBillingBuyInitLogicImpl.class.getName();
    
    // 課金単位
    private static final long PRICE_AMOUNT_MICRO = 1000000L;
    
    /**
     * Guice fills these injected fields after the constructor has run, so the constructor must not
     * use them; initBillingData calls them in a fixed order.
     */
    @Inject
    private GetBalanceApiLogic getBalanceApiLogic;
    
    @Inject
    private GetSkuDetailsApiLogic getSkuDetailsApiLogic;
    
    @Inject
    private GetCardInfoApiLogic getCardInfoApiLogic;
    
    @Inject
    private GetBuyIntentVerifyLogic getBuyIntentVerifyLogic;
    
    @Inject
    private LoginCheckLogic loginCheckLogic;
    
    /**
     * Used only to look up localized error strings from resources for the result model.
     */
    private Context mContext;

    @Inject
    public AppBillingBuyInitLogicImpl(Context context) {
        this.mContext = context;
    }

    /**
     * Each check below either writes an error into resultModel or moves on to the next check. Most
     * paths reach the single return at the end. The two early returns are a network failure during
     * the card lookup and a missing payment method. The isPayPoint flag does not end the flow: a
     * point-payable purchase still goes through the already-owned check, and that check decides
     * the final result.
     */
    @Override
    public AppBillingBuyInitLogic.InitBillingDlgResultModel initBillingData(
            String snId, String password, String masterSerial, String packageName,
                                                       String productId) {
        Log.d(TAG, "Start initBillingData");
     // 戻り値の生成
        AppBillingBuyInitLogic.InitBillingDlgResultModel resultModel =
                new AppBillingBuyInitLogic.InitBillingDlgResultModel();
        // userInfo and itemInfo are filled in step by step. They reach the caller only on the
        // RESULT_OK path, so on an error path any partial values are dropped.
        AppBillingBuyInitLogic.BillingUserInfo userInfo =
                new AppBillingBuyInitLogic.BillingUserInfo();
        AppBillingBuyInitLogic.BillingItemInfo itemInfo =
                new AppBillingBuyInitLogic.BillingItemInfo();
        
        // TextUtils.isEmpty treats both null and "" as an unregistered user. In that case no login
        // or network call is made at all.
        if (TextUtils.isEmpty(snId)) {
            // ログイン情報が未設定の場合
            Log.d(TAG, "Hodai user not registered");
            // ユーザー登録エラー
            resultModel.result =
                    AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_USER_REGISTRY;
        } else {
            // ログイン設定があるときは、ログイン実行
            LoginCheckLogic.LoginChkResultModel loginResultModel =
                    loginCheckLogic.doLoginCheck(snId, password, false, false);
            // ログイン状態が異常の場合
            if (loginResultModel.getResult() == 1) {
                // パラメタ不正の場合
                if (loginResultModel.getEnumResultCode().equals(LoginCheckLogic.LoginChkResultCode.E003)) {
                    // Only E003 maps to RESULT_LOGIN. Every other failing login code except
                    // no-network is treated as unknown.
                    Log.d(TAG, "Login parameter error");
                    // ログインエラー
                    resultModel.result =
                            AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_LOGIN;
                    // ネットワークエラーの場合
                } else if (loginResultModel.getEnumResultCode().equals(LoginCheckLogic.LoginChkResultCode
                        .ERROR_NO_NETWORK)) {
                    Log.d(TAG, "Network error");
                    // ネットワークエラー
                    setNetworkError(resultModel);
                    // その他の場合
                } else {
                    // Passing true sets responseCode to BILLING_RESPONSE_RESULT_ERROR. The enum
                    // name of the login code becomes the error message as it is, not a localized
                    // string.
                    Log.d(TAG, "Login unknown error");
                    // アプリが未確認のエラー
                    setUnknownError(true, loginResultModel.getEnumResultCode().toString(),
                            resultModel);
                }
            } else {
                // 商品情報の取得
                ArrayList<String> productIdList = new ArrayList<String>();
                // The SKU API takes a list, so the single product ID is wrapped in one.
                // getItemDetail later rejects any answer that does not hold exactly one item.
                productIdList.add(productId);
                GetSkuDetailsApiLogic.GetSkuDetailsResultModel skuDetailsResultModel =
                        getSkuDetailsApiLogic.doGetSkuDetailsApi(packageName, productIdList);
                // 商品詳細取得が異常の場合
                if (!skuDetailsResultModel.getEnumResultCode().equals(
                        GetSkuDetailsApiLogic.GetSkuDetailsResultCode.OK)) {
                    // ネットワークエラーの場合
                    if (skuDetailsResultModel.getEnumResultCode()
                            .equals(GetSkuDetailsApiLogic.GetSkuDetailsResultCode.ERR_NO_NETWORK)) {
                        Log.d(TAG, "Network error");
                        // ネットワークエラー
                        setNetworkError(resultModel);
                        // 商品が取得できなかった場合
                    } else if (skuDetailsResultModel.getEnumResultCode()
                            .equals(GetSkuDetailsApiLogic.GetSkuDetailsResultCode.INFO_NOPRODUCT)) {
                        // A missing product passes false, so responseCode becomes ITEM_UNAVAILABLE
                        // rather than the generic error code.
                        Log.d(TAG, "No product error");
                        // アプリが未確認のエラー
                        setUnknownError(false,
                                skuDetailsResultModel.getEnumResultCode().toString(), resultModel);
                        // その他の場合
                    } else {
                        Log.d(TAG, "Unknown error");
                        // アプリが未確認のエラー
                        setUnknownError(true,
                                skuDetailsResultModel.getEnumResultCode().toString(), resultModel);
                    } 
                } else {
                    Log.d(TAG, "Get details");
                    // 商品情報から、商品名、価格、価格（マイクロ単位）を抜き出す
                    String[] itemArray = getItemDetail(skuDetailsResultModel.getItems());
                    // 商品が一つに限らない場合
                    if (itemArray == null) {
                        // getItemDetail returns null when the item JSON gives no list, or when the
                        // list has zero or several items. The error message is then null and the
                        // response code is ITEM_UNAVAILABLE.
                        Log.d(TAG, "No item info error");
                        // アプリが未確認のエラー
                        setUnknownError(false, null, resultModel);
                    } else {
                        // 商品名、価格、価格（マイクロ単位）の設定
                        itemInfo.itemName = itemArray[0];
                        itemInfo.itemPrice = itemArray[1];
                        // Parses back the string that getItemDetail built with String.valueOf from
                        // getPriceAmountMicros. checkPointBalance compares this value in micro
                        // units.
                        itemInfo.priceAmountMicros = Long.valueOf(itemArray[2]);
                        
                        // ポイント残高の取得
                        GetBalanceApiLogic.GetBalanceResultModel balanceResultModel = getBalanceApiLogic
                                .doGetBalanceApi(masterSerial);
                        // ポイント残高取得が異常の場合
                        if (!balanceResultModel
                                .getEnumResultCode().equals(
                                        GetBalanceApiLogic.GetBalanceResultCode.OK)) {
                            // ネットワークエラーの場合
                            if (balanceResultModel.getEnumResultCode().equals(
                                    GetBalanceApiLogic.GetBalanceResultCode.ERR_NO_NETWORK)) {
                                // A balance failure ends the chain, so neither the card lookup nor
                                // the owned check runs.
                                Log.d(TAG, "Network error");
                                // ネットワークエラー
                                setNetworkError(resultModel);
                                // その他の場合
                            } else {
                                Log.d(TAG, "Unknown error");
                                // アプリが未確認のエラー
                                setUnknownError(true, balanceResultModel.getEnumResultCode().toString(),
                                        resultModel);
                            }
                        } else {
                            // ポイント残高をユーザー情報に設定
                            userInfo.pointBalance = balanceResultModel.getBalance();
                            // カード情報の取得
                            GetCardInfoApiLogic.GetCardInfoResultModel cardInfo =
                                    getCardInfoApiLogic.doGetCardInfo(snId,
                                            password, false);
                            // カード情報の取得が異常の場合
                            if (cardInfo.getResult() == 1) {
                                // ネットワークエラーの場合
                                if (cardInfo.getEnumResultCode().equals(
                                        GetCardInfoApiLogic.GetCardInfoResultCode.ERROR_NO_NETWORK)) {
                                    // Only a network failure in the card lookup aborts here. Other
                                    // card failures fall through so that points can still pay for
                                    // the item.
                                    Log.d(TAG, "Network error");
                                    // ネットワークエラー
                                    setNetworkError(resultModel);
                                    return resultModel;
                                }
                                // Setting the card number to null sends a failed card lookup into
                                // the card-error mapping below whenever points are not enough.
                                userInfo.cardNum = null;
                            } else {
                                // カード情報の取得が正常に行われた場合はカード番号を保存
                                userInfo.cardNum = cardInfo.getCcNumber();
                            }
                            // 支払いがポイント支払いが可能かチェック
                            if (checkPointBalance(itemInfo, userInfo)) {
                                // Equal balance and price counts as payable. For example, 500
                                // points cover an item of 500,000,000 micros.
                                Log.d(TAG, "Payable in point");
                                // ポイントで支払う場合
                                resultModel.isPayPoint = true;
                            } else if (TextUtils.isEmpty(userInfo.cardNum)) {
                                // ポイント残高不足、かつカード情報が未設定の場合
                                Log.d(TAG, "No point balance and not registered card");
                                // カード情報が未登録の場合
                                if (cardInfo
                                        .getEnumResultCode().equals(
                                                GetCardInfoApiLogic.GetCardInfoResultCode.E014)) {
                                    // E014, E015 and E016 are examined only when points fall short
                                    // and no card number is held. Each maps to its own card result
                                    // code; any other code is reported as unknown.
                                    Log.d(TAG, "Not registered card info");
                                    // カード情報未登録エラー
                                    resultModel.result =
                                            AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_CARD_REGISTRY;
                                    // カード情報を取得したが、有効期限切れの場合
                                } else if (cardInfo
                                        .getEnumResultCode().equals(
                                                GetCardInfoApiLogic.GetCardInfoResultCode.E015)) {
                                    Log.d(TAG, "Card expired");
                                    // カード有効期限切れエラー
                                    resultModel.result =
                                            AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_CARD_EXPIRED;
                                    // カード情報を取得したが、利用不可の場合
                                } else if (cardInfo
                                        .getEnumResultCode().equals(
                                                GetCardInfoApiLogic.GetCardInfoResultCode.E016)) {
                                    // カード利用不可能エラー
                                    Log.d(TAG, "Card unusable");
                                    resultModel.result =
                                            AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_CARD_UNUSABLE;
                                    // その他の場合
                                } else {
                                    Log.d(TAG, "Unknown error");
                                    // アプリが未確認のエラー
                                    setUnknownError(true, cardInfo.getEnumResultCode().toString(),
                                            resultModel);
                                }
                                // Returns before the owned check, so a user with no usable way to
                                // pay never reaches the purchase verification call.
                                return resultModel;
                            }
                            // 既に購入済みかチェック
                            GetBuyIntentVerifyApiLogic.GetBuyIntentVerifyResultCode result =
                                    getBuyIntentVerifyLogic.isPurchaseOwned(packageName,
                                            masterSerial, productId);
                            // 購入済みでない場合
                            if (result.equals(GetBuyIntentVerifyApiLogic
                                    .GetBuyIntentVerifyResultCode.INFO_NOT_OWN)) {
                                // 戻り値の設定
                                resultModel.result =
                                                AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_OK;
                                // This is the only place the collected item and user info are
                                // attached to the result.
                                resultModel.itemInfo = itemInfo;
                                resultModel.userInfo = userInfo;
                                Log.d(TAG, "End initBillingData");
                                // 既に購入済みの場合
                            } else if (result.equals(GetBuyIntentVerifyApiLogic
                                    .GetBuyIntentVerifyResultCode.OK)) {
                                Log.d(TAG, "Owned error");
                                // アプリ保持エラー
                                resultModel.result =
                                        AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_ERROR;
                                resultModel.errorMessage = mContext.getResources().getString(
                                        R.string.billing_owned);
                                // An already-owned item is reported as RESULT_ERROR with a
                                // localized message and the ITEM_ALREADY_OWNED response code.
                                resultModel.responseCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
                                // ネットワークエラーの場合
                            } else if (result.equals(GetBuyIntentVerifyApiLogic
                                    .GetBuyIntentVerifyResultCode.ERR_NO_NETWORK)) {
                                Log.d(TAG, "Network error");
                                // ネットワークエラー
                                setNetworkError(resultModel);
                                // その他のエラー
                            } else {
                                // Any other verification code, besides not-owned, owned and
                                // no-network, is reported as unknown with its enum name as the
                                // message.
                                Log.d(TAG, "Unknown error");
                                // アプリが未確認のエラー
                                setUnknownError(true, result.toString(), resultModel);
                            }
                        }
                    }
                }
            }
        }
        return resultModel;
    }

    /**
     * getItemDetail.
     * 
     * @param itemJsonStr itemJsonStr
     * @return 商品名、価格、マイクロ単位の価格
     */
    private String[] getItemDetail(String itemJsonStr) {
        // Returns title, display price and price in micros, in that order, at indexes 0 to 2. The
        // micros value is held as a string so that all three fit one String array, and the caller
        // parses it back.
        Log.d(TAG, "Start getItemDetail");
        // 変数の初期化
        String[] itemArray = new String[3];
        // アイテムの取得
        List<BillingItemDetailModel> itemList = BillingItemDetailUtil
                .getItemDetailsFromJson(itemJsonStr);
        // アイテムが1つのみの場合に正常に処理
        if (itemList == null || itemList.size() != 1) {
            Log.d(TAG, "Item details is not one");
            // The array allocated above is discarded, so null is the only failure signal the
            // caller checks. A list of two items, for example, ends here.
            itemArray = null;
        } else {
            BillingItemDetailModel item = itemList.get(0);
            // 商品名の設定
            itemArray[0] = item.getTitle();
            // 価格の設定
            itemArray[1] = item.getPrice();
            // 価格（マイクロ単位）の設定
            itemArray[2] = String.valueOf(item.getPriceAmountMicros());
            Log.d(TAG, "End getItemDetail");
        }
        return itemArray;
    }
    
    /**
     * checkPointBalance.
     * 
     * @param itemInfo 選択アイテム情報
     * @param userInfo ユーザ情報
     * @return true ポイントで支払い可能 false ポイントでは支払い不可
     */
    private boolean checkPointBalance(AppBillingBuyInitLogic.BillingItemInfo itemInfo,
            AppBillingBuyInitLogic.BillingUserInfo userInfo) {
        // Converts whole points to micro units by multiplying by 1,000,000, so one point is
        // weighed as one unit of the item's price. For example, 300 points become 300,000,000
        // micros; an item priced at 250,000,000 micros returns true, and one at 350,000,000
        // returns false.
        Log.d(TAG, "Start checkPointBalance");
        boolean bResult = false;
        // ポイント残高をマイクロ単位に変換する
        long balancePrice = userInfo.pointBalance * PRICE_AMOUNT_MICRO;
        // 保持ポイントが商品価格以上の場合はポイントでの決済が可能
        if (itemInfo.priceAmountMicros <= balancePrice) {
            Log.d(TAG, "Point balance larger than item price");
            bResult = true;
        }
        Log.d(TAG, "End checkPointBalance");
        return bResult;
    }
    
    /**
     * setNetworkError.
     * 
     * @param resultModel 返却値
     */
    private void setNetworkError(AppBillingBuyInitLogic.InitBillingDlgResultModel resultModel) {
        // Every network failure in initBillingData ends here, so they all share the same localized
        // message and the SERVICE_UNAVAILABLE response code.
        Log.d(TAG, "Start setNetworkError");
        resultModel.result = AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_ERROR;
        // ネットワーク接続なしのエラーメッセージを記述
        resultModel.errorMessage = mContext.getResources().getString(R.string.billing_no_network);
        resultModel.responseCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
        Log.d(TAG, "End setNetworkError");
    }
    
    /**
     * setUnknownError.
     * 
     * @param isUnknownEnumCode 未知のエラーかどうか
     * @param errorMessage エラーメッセージ
     * @param resultModel 返却値
     */
    private void setUnknownError(boolean isUnknownEnumCode, String errorMessage,
            AppBillingBuyInitLogic.InitBillingDlgResultModel resultModel) {
        Log.d(TAG, "Start setUnknownError");
        // The message is stored exactly as passed and is not localized: it is usually an enum
        // name, and null for a bad item list.
        resultModel.result = AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_UNKNOWN_ERROR;
        resultModel.errorMessage = errorMessage;
        // エラーコードの設定
        if (isUnknownEnumCode) {
            // True marks a result code the code does not handle, giving the generic ERROR code.
            // False marks a known missing or unusable item, giving ITEM_UNAVAILABLE.
            resultModel.responseCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ERROR;
        } else {
            resultModel.responseCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
        }
        Log.d(TAG, "End setUnknownError");
    }
}
