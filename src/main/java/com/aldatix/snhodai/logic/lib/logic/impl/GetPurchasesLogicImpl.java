/*
 * Builds the response Bundle for a purchased-items query. It first validates the API version,
 * package name, item type and device serial, then asks the injected cache logic for purchase lists
 * keyed by package name and continuation token. Every path sets RESPONSE_CODE. The item, data and
 * signature lists and the next continuation token are added only when the cache lookup reports OK.
 * The context given to the constructor is used only by the package-name check.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesCacheLogic;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesLogic;
import com.aldatix.snhodai.logic.lib.model.billing.BillingResponseModel;
import com.aldatix.snhodai.logic.lib.util.ValidateUtil;

/**
 * 購入済みアイテムリスト取得Logic実装クラス
 * 
 */
public class GetPurchasesLogicImpl implements GetPurchasesLogic {

	/**
	 * タグ
	 */
	private static final String TAG = GetPurchasesLogicImpl.class.getName();

	/**
	 * コンテキスト
	 */
	private Context mContext;

	/** 
	 * 購入済みアイテムリスト取得キャッシュLogic
	 */
	@Inject
	private GetPurchasesCacheLogic getPurchasesCacheLogic;

	/** 
	 * 購入済みアイテムリスト取得APILogic
	 */
	@Inject
	private GetPurchasesApiLogic getPurchasesApiLogic;

	/**
	 * コンストラクタ.
	 *
	 * @param context コンテキスト
	 */
	@Inject
	public GetPurchasesLogicImpl(Context context) {
		mContext = context;
	}

	/**
	 * 購入済みアイテムリスト取得処理
	 * 
	 * @param apiVersion			使用するBilling APIのバージョン
	 * @param packageName			パッケージ名
	 * @param itemType				アイテム種別
	 * @param continuationToken		継続トークン
	 * @param deviceId				デバイス識別ID(マスターシリアル)
	 * @return						取得したデータ(Bundle)
	 */
	@Override
	public Bundle doGetPurchases(int apiVersion, String packageName, String itemType, String continuationToken,
			String deviceId) {

		final String METHOD_NAME = "doGetPurchases";

		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// レスポンスBundleを生成
		Bundle getPurchasesBundle = new Bundle();

		// 0. パラメータチェック
		BillingResponseModel.ResponseCodeEnum nResultCode = validateParam(mContext, apiVersion, packageName, itemType,
				deviceId);

		// チェック異常系の場合は処理終了
		if (!nResultCode.equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {
			// When any check fails, the Bundle holds only RESPONSE_CODE with the first failing
			// check's code, and the cache is never consulted.
			getPurchasesBundle.putInt("RESPONSE_CODE", nResultCode.getValue());
		} else {
			// チェック正常系の場合は処理続行

			boolean nResultFlag = false;

			// 初期値はエラー
			nResultCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ERROR;

			// キャッシュから取得する場合
			GetPurchasesCacheLogic.GetPurchaseCacheResultModel bundleModel = getPurchasesCacheLogic.getPurchaseCacheData(packageName,
					continuationToken);
			// 戻り値チェック
			if (bundleModel.getEnumResultCode().equals(GetPurchasesCacheLogic.GetPurchaseCacheResultCode.OK)) {
				// 正常系の場合
				nResultFlag = true;
				// Only an OK cache result upgrades the code. Any other cache result leaves
				// BILLING_RESPONSE_RESULT_ERROR, so the cache's specific failure reason is not
				// reported to the caller.
				nResultCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK;
			}

			// 処理結果で処理を分岐
			if (nResultFlag) {
				// Keys match the in-app billing getPurchases response layout. The continuation
				// token copied from the cache model is what a caller passes back to fetch the next
				// page.
				getPurchasesBundle.putInt("RESPONSE_CODE", nResultCode.getValue());
				getPurchasesBundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", bundleModel.getPurchaseItemList());
				getPurchasesBundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", bundleModel.getPurchaseDataList());
				getPurchasesBundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", bundleModel.getDataSignatureList());
				getPurchasesBundle.putString("INAPP_CONTINUATION_TOKEN", bundleModel.getContinuationToken());
			} else {
				// 異常系の場合
				getPurchasesBundle.putInt("RESPONSE_CODE", nResultCode.getValue());
			}
			Log.d(TAG, String.format("End %s", METHOD_NAME));
		}
		return getPurchasesBundle;
	}

	/**
	 * パラメータチェック
	 * 
	 * @param apiVersion		使用するBilling APIのバージョン
	 * @param packageName			パッケージ名
	 * @param itemType				アイテム種別
	 * @param masterSerial			デバイス識別ID(マスターシリアル)
	 * @return						チェック結果
	 */
	private BillingResponseModel.ResponseCodeEnum validateParam(Context context, int apiVersion, String packageName,
			String itemType, String masterSerial) {
		final String METHOD_NAME = "validateParam";
		// Starts as OK so that OK is what is returned when all four checks pass.
		BillingResponseModel.ResponseCodeEnum nResultCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK;

		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// APIバージョンチェック
		nResultCode = ValidateUtil.validateApiVersion(apiVersion);
		// チェック異常系の場合
		if (!nResultCode.equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {
			// Checks run in a fixed order and stop at the first failure: API version, package name
			// against the context, item type, then serial. For example, a bad item type together
			// with a bad serial returns the item-type code.
			return nResultCode;
		}

		// パッケージ名チェック
		nResultCode = ValidateUtil.validatePackageName(context, packageName);
		// チェック異常系の場合
		if (!nResultCode.equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {
			return nResultCode;
		}

		// アイテムタイプチェック
		nResultCode = ValidateUtil.validateItemType(itemType);
		// チェック異常系の場合
		if (!nResultCode.equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {
			return nResultCode;
		}

		// マスターシリアルチェック
		nResultCode = ValidateUtil.validateMasterSerial(masterSerial);
		// チェック異常系の場合
		if (!nResultCode.equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {
			return nResultCode;
		}
		// Reached only when every check returned OK, so nResultCode is OK here.
		Log.d(TAG, String.format("End %s", METHOD_NAME));
		return nResultCode;
	}

}
