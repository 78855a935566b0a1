/*
 * Requests the list of product apps available for a license and maps the JSON reply to a
 * GetProductListResultModel. getProductList sends the device's Build.PRODUCT and SDK level,
 * together with the license, as GET parameters. It returns the JSON node only on an OK wrapper
 * result. doGetProductList converts that node with Gson, or returns an ERR_UNKNOWN model when it
 * is null.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.GetProductListLogic;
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
 * プロダクトアプリ一覧取得ロジック.<br>
 * 
 */
public class GetProductListLogicImpl implements GetProductListLogic {
	/** ログ用タグ */
	private static final String TAG = GetProductListLogicImpl.class.getName();

	/** Context */
	private Context mContext;

	/** プロダクトアプリ一覧取得APIのURL */
	private String mUrl;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            プロダクトアプリ一覧取得APIのURL
	 */
	@Inject
	public GetProductListLogicImpl(
			Context context,
			@Named(value = "productListUrl") String url) {
		this.mContext = context;
		this.mUrl = url;
	}

	/**
	 * プロダクトアプリ一覧取得ロジック.<br>
	 * 
	 * @param license
	 *            ライセンス
	 * @return GetProductListResultModel 結果
	 */
	@Override
	public GetProductListResultModel doGetProductList(String license) {
		Log.d(TAG, "Start doGetProductList");

		GetProductListResultModel resultModel = null;
		JsonNode jsonNodeRes = getProductList(license);

		// Null covers three cases: a null wrapper result, any non-OK code, and OK with no data.
		// Network errors are therefore not told apart from other failures here.
		if (jsonNodeRes != null) {
			Gson gson = new Gson();
			// The cast expects a JSON object at the top level. On this path the result_code comes
			// from the reply itself.
			resultModel = gson.fromJson(((ObjectNode) jsonNodeRes).toString(),
					GetProductListResultModel.class);
		} else {
			resultModel = new GetProductListResultModel();
			resultModel.setResult_code(GetProductListResultCode.ERR_UNKNOWN.toString());
		}
		Log.d(TAG, "End doGetProductList");

		return resultModel;
	}

	/**
	 * プロダクトアプリ一覧取得APIを呼び出す（製品アプリ一覧の取得）
	 * @param license ライセンス
	 *
	 * @return API結果 JsonNode
	 */
	private JsonNode getProductList(String license) {
		Log.d(TAG, "Start getProductList");
		JsonNode jsonNodeResult = null;

		// Device identity is read at call time; for example, an SDK_INT of 19 is sent as
		// version="19".
		String model = Build.PRODUCT;
		int version = Build.VERSION.SDK_INT;

		// 引数：model, version, license, category
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
		nvps.add(new BasicNameValuePair("model", model));
		nvps.add(new BasicNameValuePair("version", String.valueOf(version)));
		nvps.add(new BasicNameValuePair("license", license));
		nvps.add(new BasicNameValuePair("category", "list"));

		// Both timing arguments are 30 * 1000, and the request uses the get method.
		JsonApiWrapper jsonApiWrapper = new JsonApiWrapper(mContext,
				30 * 1000, 30 * 1000, this.mUrl, "get");

		ApiWrapperResult<JsonNode> result = jsonApiWrapper.doJsonApi(nvps,
				new NoNetworkCallback(mContext));

		// Data取得
		if (result != null) {
			if (result.getErrCode() != ApiWrapperResult.ApiWrapperResultCode.OK) {
				Log.e(TAG, "JsonApiWrapper error");
			} else {
				jsonNodeResult = result.getResultData();
			}
		}

		Log.d(TAG, "End getProductList");
		return jsonNodeResult;
	}

}
