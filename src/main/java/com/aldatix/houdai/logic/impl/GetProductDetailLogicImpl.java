/*
 * Calls the product-detail API for a serial head and license and maps the reply to a
 * GetProductDetailResultModel. doGetProductDetail gets the raw wrapper result from
 * getProductDetail. It turns the wrapper's no-network and unknown error codes into ERR_NETWORK and
 * ERR_UNKNOWN models, and otherwise converts the returned JSON with Gson. A null wrapper result or
 * missing data also yields ERR_UNKNOWN.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.GetProductDetailLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * 製品詳細取得ロジック
 *
 */
public class GetProductDetailLogicImpl implements GetProductDetailLogic {
	
	private static final String TAG = GetProductDetailLogicImpl.class.getName();

	private Context mContext;
	/**
	 * Endpoint bound by Guice under the name productDetailUrl.
	 */
	private String mUrl;

	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param url 製品詳細取得APIのURL
	 */
	@Inject
	public GetProductDetailLogicImpl(
            Context context, @Named(value = "productDetailUrl") String url) {
		this.mContext = context;
		this.mUrl = url;
	}

	/**
	 * 製品詳細を取得する<br>
	 * @param serialHead シリアル先頭
	 * @param license ライセンス
	 *
	 * @return GetProductDetailResultModel モデル戻り値
	 */
	@Override
	public GetProductDetailResultModel doGetProductDetail(String serialHead, String license) {

		GetProductDetailResultModel resultModel = null;

		Log.d(TAG, "Start doGetProductDetail");
		ApiWrapperResult<JsonNode> result = getProductDetail(serialHead, license);

		JsonNode jsonNodeRes = null;
		if (result != null) {
			// Only these two wrapper codes are mapped here; every other code, OK included, falls
			// through to read the result data. These early returns skip the closing log line.
			if (result.getErrCode() ==  ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
				Log.e(TAG, "JsonApiWrapper ERR_NO_NETWORK");
				resultModel = new GetProductDetailResultModel();
				resultModel.setResult_code(GetProductDetailResultCode.ERR_NETWORK.toString());
				return resultModel;
			} else if (result.getErrCode() ==  ApiWrapperResult.ApiWrapperResultCode.ERR_UNKNOWN) {
				Log.e(TAG, "JsonApiWrapper ERR_UNKNOWN");
				resultModel = new GetProductDetailResultModel();
				resultModel.setResult_code(GetProductDetailResultCode.ERR_UNKNOWN.toString());
				return resultModel;
			} else {
				jsonNodeRes = result.getResultData();
			}
		}

		// Null here means either the wrapper returned null or it returned data-less success. Both
		// become ERR_UNKNOWN.
		if (jsonNodeRes != null) {
			Gson gson = new Gson();
			// Turns the Jackson node back into text for Gson; the cast expects an object at the
			// top level. On this path the model's result_code comes from the reply itself.
			resultModel = gson.fromJson(((ObjectNode) jsonNodeRes).toString(),
					GetProductDetailResultModel.class);
		} else {
			resultModel = new GetProductDetailResultModel();
			resultModel.setResult_code(GetProductDetailResultCode.ERR_UNKNOWN.toString());
		}

		Log.d(TAG, "End doGetProductDetail");
		return resultModel;
	}

	/**
	 * 製品詳細取得APIを呼び出す
	 * @param serialHead シリアル先頭
	 * @param license ライセンス
	 *
	 * @return API結果
	 */
	private ApiWrapperResult<JsonNode> getProductDetail(String serialHead, String license) {
		Log.d(TAG, String.format("Start getProductDetail    " +
				"serialHead: %s", serialHead));

		// 引数：serialHead, license, category
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
		// Parameters are added in the order serialHead, license, category, with category fixed to
		// detail. Null arguments go into the pairs as they are.
		nvps.add(new BasicNameValuePair("serialHead", serialHead));
		nvps.add(new BasicNameValuePair("license", license));
		nvps.add(new BasicNameValuePair("category", "detail"));

		// Both timing arguments are 30 * 1000, and the API is called with the get method.
		JsonApiWrapper jsonApiWrapper = new JsonApiWrapper(mContext,
				30 * 1000, 30 * 1000, this.mUrl, "get");

		ApiWrapperResult<JsonNode> result = jsonApiWrapper.doJsonApi(nvps,
				new NoNetworkCallback(mContext));

		Log.d(TAG, "End getProductDetail");
		// The wrapper result is returned unfiltered so that the caller can tell network errors
		// from other failures.
		return result;
	}


}
