/*
 * Builds the response Bundle for a product-details query. Parameters go through the same four-step
 * validation as the purchases logic. The id list must then be non-null and hold at most 20 entries
 * before the injected API logic is called with the package name and ids. An OK API result becomes
 * a DETAILS_LIST with one string per element of the returned JSON array, and other results are
 * mapped to billing response codes. RESPONSE_CODE is set on every path.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.GetSkuDetailsApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetSkuDetailsLogic;
import com.aldatix.snhodai.logic.lib.model.billing.BillingResponseModel;
import com.aldatix.snhodai.logic.lib.util.ValidateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品情報取得Logic実装クラス
 * 
 */
public class GetSkuDetailsLogicImpl implements GetSkuDetailsLogic {
	
	/**
	 * タグ
	 */
	private static final String TAG = GetSkuDetailsLogicImpl.class.getName();
	
	/**
	 * コンテキスト
	 */
	private Context mContext;
	
	/**
	 * 商品情報取得APILogic
	 */
	@Inject
	private GetSkuDetailsApiLogic getSkuDetailsApiLogic;

	/**
	 * コンストラクタ.
	 *
	 * @param context コンテキスト
	 */
	@Inject
	public GetSkuDetailsLogicImpl(Context context) {
		mContext = context;
	}
	
	/**
	 * 商品情報取得処理
	 * 
	 * @param apiVersion		使用するBilling APIのバージョン
	 * @param packageName			パッケージ名
	 * @param itemType				アイテム種別
	 * @param productIdList			アイテムコードリスト(20品番)
	 * @param masterSerial			デバイス識別ID(マスターシリアル)
	 * @return						取得したデータ(Bundle)
	 */
	@Override
	public Bundle doGetSkuDetails(int apiVersion, String packageName, String itemType, ArrayList<String> productIdList,
			String masterSerial) {
		
		final String METHOD_NAME = "doGetSkuDetails";

		Log.d(TAG, String.format("Start %s",METHOD_NAME));

		// レスポンスBundleを生成
		Bundle getSkuDetailsBundle = new Bundle();

		// 0. パラメータチェック
		BillingResponseModel.ResponseCodeEnum nResultCode = validateParam(mContext, apiVersion, packageName, itemType,
				masterSerial);
		
		// チェック異常系の場合は処理終了
		if (!nResultCode.equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)) {

			// Parameter validation takes precedence over the list checks. A bad API version
			// combined with a null list reports the version code, not DEVELOPER_ERROR.
			getSkuDetailsBundle.putInt("RESPONSE_CODE", nResultCode.getValue());

		// アイテムIDリストがnullの場合
		} else if (productIdList == null) {
			Log.d(TAG, String.format("Product IDs is null"));
			// A null id list is rejected as a developer error without calling the API.
			getSkuDetailsBundle.putInt("RESPONSE_CODE", BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR
					.getValue());

		// アイテムIDリストの個数が20を超える場合
		} else if (productIdList.size() > 20) {
			Log.d(TAG, String.format("Product IDs over 20"));
			// The limit is inclusive: 20 ids pass and 21 are rejected. An empty list is not
			// rejected here and goes on to the API call.
			getSkuDetailsBundle.putInt("RESPONSE_CODE", BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR
					.getValue());

		// チェック正常系の場合は処理続行
		} else {

			// 商品情報取得API
			GetSkuDetailsApiLogic.GetSkuDetailsResultModel bundleModel = getSkuDetailsApiLogic.doGetSkuDetailsApi(packageName, productIdList);
			// 戻り値チェック
			if (bundleModel.getEnumResultCode().equals(GetSkuDetailsApiLogic.GetSkuDetailsResultCode.OK)) {
				// ArrayList<String>を生成し、レスポンスBundleに設定
				ArrayList<String> arrayList = createDataList(bundleModel);
				// OK is reported even when createDataList fell back to an empty list after a JSON
				// parse error, so the caller then sees success with no details.
				getSkuDetailsBundle.putInt("RESPONSE_CODE", BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK.getValue());
				getSkuDetailsBundle.putStringArrayList("DETAILS_LIST", arrayList);
			} else {
				
				// エラーコードを設定
				if (bundleModel.getEnumResultCode().equals(GetSkuDetailsApiLogic.GetSkuDetailsResultCode.ERR_NO_NETWORK)) {
					// Mapping of non-OK API results: no network becomes SERVICE_UNAVAILABLE, no
					// product becomes ITEM_UNAVAILABLE, and a missing required parameter becomes
					// DEVELOPER_ERROR. Every other non-OK result collapses to the generic ERROR.
					nResultCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
				} else if (bundleModel.getEnumResultCode().equals(GetSkuDetailsApiLogic.GetSkuDetailsResultCode.INFO_NOPRODUCT)) {
					nResultCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
				} else if (bundleModel.getEnumResultCode().equals(GetSkuDetailsApiLogic.GetSkuDetailsResultCode.WARN_REQUIRED_PARAM)) {
					nResultCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
				} else {
					nResultCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_ERROR;					
				}
				getSkuDetailsBundle.putInt("RESPONSE_CODE", nResultCode.getValue());
			}
			Log.d(TAG, String.format("End %s",METHOD_NAME));
		}
		return getSkuDetailsBundle;
	}
	
	/**
	 * JSONArrayをArrayList<String>に変換(Model→レスポンスBundleへ格納のため)
	 * 
	 * @param model					商品情報取得結果
	 * @return						ArrayList<String>
	 */
	private ArrayList<String> createDataList(GetSkuDetailsApiLogic.GetSkuDetailsResultModel model) {

		final String METHOD_NAME = "createBundleData";
		Log.d(TAG, String.format("Start %s", METHOD_NAME));

		// Reads the model's items text as a JSON array. Each element is taken with getString, so
		// an object element becomes its JSON text; for example, [{"productId":"a"}] yields the
		// single string {"productId":"a"}.
		ArrayList<String> arrayList = new ArrayList<String>();
		try {
			JSONArray joItems = new JSONArray(model.getItems());

			for (int i = 0; i < joItems.length(); i++) {
				String rawString = joItems.getString(i);
				arrayList.add(rawString);
			}
		} catch (JSONException e) {
			Log.d(TAG,"Create array list error", e);
			// A parse failure partway through clears any elements already added, so the result
			// holds either all elements or none.
			arrayList.clear();
		}
		Log.d(TAG, String.format("End %s", METHOD_NAME));
		return arrayList;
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
	private BillingResponseModel.ResponseCodeEnum validateParam(Context context, int apiVersion,
			String packageName, String itemType, String masterSerial) {
		final String METHOD_NAME = "validateParam";
		// Starts as OK so that OK is returned when all four checks pass.
		BillingResponseModel.ResponseCodeEnum nResultCode = BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK;
		
		Log.d(TAG, String.format("Start %s",METHOD_NAME));
		
		// APIバージョンチェック
		nResultCode = ValidateUtil.validateApiVersion(apiVersion);
		// チェック異常系の場合
		if (!nResultCode.equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)){
			// Checks stop at the first failure, in the order API version, package name, item type,
			// serial. Only that first failing code is returned.
			return nResultCode;
		}

		// パッケージ名チェック
		nResultCode = ValidateUtil.validatePackageName(context, packageName);
		// チェック異常系の場合
		if (!nResultCode.equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)){
			return nResultCode;
		}

		// アイテムタイプチェック
		nResultCode = ValidateUtil.validateItemType(itemType);
		// チェック異常系の場合
		if (!nResultCode.equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)){
			return nResultCode;
		}

		// マスターシリアルチェック
		nResultCode = ValidateUtil.validateMasterSerial(masterSerial);
		// チェック異常系の場合
		if (!nResultCode.equals(BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK)){
			return nResultCode;
		}
		Log.d(TAG, String.format("End %s",METHOD_NAME));
		// Only reached when every check returned OK.
		return nResultCode;
	}
	
}
