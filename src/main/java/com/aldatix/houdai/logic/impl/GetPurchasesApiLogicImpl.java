/*
 * Fetches the purchases recorded for a master serial from the getPurchases API and turns them into
 * a GetPurchasesResultModel. doGetPurchasesApi posts the serial, continuation token and last order
 * id through JsonApiWrapper, and maps wrapper failures to ERR_NO_NETWORK or ERR_UNKNOWN. On
 * success it passes the JSON to extractedResult, which parses it with JsonItemParseUtil. That
 * method copies the reply's result code, continuation token, last order id and purchase list onto
 * the same model. It uses getItemListFromJsonList to pair each parsed item with its signature.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.util.JsonItemParseUtil;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesApiLogic;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;

/**
 * getPurchases購入済み製品情報取得API
 * 
 */
public class GetPurchasesApiLogicImpl implements GetPurchasesApiLogic {

	/** ログ用のタグ */
	private static final String TAG = GetPurchasesApiLogicImpl.class.getName();
	
	/** コンテキスト */
	private Context mContext;

	/** getPurchasesUrl */
	private String mUrl;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            getPurchasesUrl
	 */
	@Inject
	public GetPurchasesApiLogicImpl(
			Context context,
			@Named(value = "getPurchasesUrl") String url) {
		this.mContext = context;
		this.mUrl = url;
	}

	/**
	 * 購入済み製品情報取得処理を実行します。<br/>
	 * 
	 * @param masterSerial マスターシリアル
	 * @param continuationToken 継続トークン
	 * @param lastOrderId 最終オーダーID
	 * @return getPurchases購入済み製品情報取得APIロジック結果データモデル
	 */
	@Override
	public GetPurchasesResultModel doGetPurchasesApi(String masterSerial,
			String continuationToken, long lastOrderId) {
		
		Log.d(TAG, "Start doGetPurchasesApi");

		/** 結果取得用のモデル */
		GetPurchasesResultModel resultModel = new GetPurchasesResultModel();
		// Apiに渡すパラメータ設定
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
		// The long order id is sent as its decimal text; for example, 0 becomes "0".
		nvps.add(new BasicNameValuePair("m_serial", masterSerial));
		nvps.add(new BasicNameValuePair("continuation_token", continuationToken));
		nvps.add(new BasicNameValuePair("last_order_id", String
				.valueOf(lastOrderId)));

		// 共通APIクライアント処理実行
		JsonApiWrapper jsonApiWrapper = new JsonApiWrapper(mContext,
				30 * 1000, 30 * 1000, this.mUrl, "post");
		// The request uses post with both timing arguments at 30 * 1000. A null callback is
		// passed, where the other API logic classes pass a NoNetworkCallback.
		ApiWrapperResult<JsonNode> result = jsonApiWrapper.doJsonApi(nvps, null);

		// When the wrapper returns null, no branch runs, and the model goes back with no result
		// code set by this method.
		if (result != null) {
			if (!result.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)) {
				// Only ERR_NO_NETWORK is kept distinct; every other non-OK wrapper code becomes
				// ERR_UNKNOWN.
				if (result.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
					Log.d(TAG, "JsonApiWrapper ERR_NO_NETWORK");
					resultModel.setResult_code(GetPurchasesResultCode.ERR_NO_NETWORK.toString());
				} else {
					Log.d(TAG, "JsonApiWrapper ERR_UNKNOWN");
					resultModel.setResult_code(GetPurchasesResultCode.ERR_UNKNOWN.toString());
				}
			} else {
				/** JSONデータ */
				JsonNode jsonNodeResult = result.getResultData();
				// 引き続き共通処理を行う。
				extractedResult(jsonNodeResult, resultModel);
			}
		}
		
		Log.d(TAG, "End doGetPurchasesApi");

		return resultModel;
	}

	/**
	 * 共通の後処理
	 * 
	 * @param jsonNodeResult
	 *            API実行結果
	 * @param resultModel
	 *            APIロジック結果データモデル
	 */
	private void extractedResult(JsonNode jsonNodeResult,
			GetPurchasesResultModel resultModel) {
		Log.d(TAG, "Start extractedResult");
		
		JsonItemParseUtil jsonItemParseUtil = new JsonItemParseUtil();
		// API戻り値のパース処理
		JsonItemParseUtil.MultiParseItemData multiParseItemData = jsonItemParseUtil.parseMultiData(jsonNodeResult);

		// 購入済みアイテム変換処理
		ArrayList<GetPurchaseDataModel> itemList = getItemListFromJsonList(multiParseItemData.parseItemDataList);
		
		// All four fields come from the parsed reply, so on success the result code is the API's
		// own answer, not the wrapper status. The returned token and last order id are the same
		// kinds of values this method takes as arguments.
		resultModel.setResult_code(multiParseItemData.resultCode);
		resultModel.setContinuationToken(multiParseItemData.continuationToken);
		resultModel.setLastOrderId(multiParseItemData.lastOrderId);
		resultModel.setPurchaseDataList(itemList);
		
		Log.d(TAG, "End extractedResult");
	}

	/**
	 * JSONデータからGetPurchaseDataModel形式へ変換
	 * 
	 * @param jsonList JSONデータ配列
	 * @return アイテムデータ配列
	 */
	private ArrayList<GetPurchaseDataModel> getItemListFromJsonList(ArrayList<JsonItemParseUtil.ParseItemData> jsonList) {
		Log.d(TAG, "Start getItemListFromJsonList");
		
		ArrayList<GetPurchaseDataModel> itemList = new ArrayList<GetPurchaseDataModel>();
		// The order of the parsed list is kept, and an empty list gives an empty result.
		for (JsonItemParseUtil.ParseItemData item : jsonList) {
			GetPurchaseDataModel itemData = new GetPurchaseDataModel();
			// Each item's resultData goes into the purchase data field and its signature into the
			// data signature, one model per item.
			itemData.setPurchaseDataList(item.resultData);
			itemData.setDataSignature(item.signature);
			itemList.add(itemData);
		}
		Log.d(TAG, "End getItemListFromJsonList");
		return itemList;
	}
	
}
