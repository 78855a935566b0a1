/*
 * Fetches plan information for the license held in the license cache and turns the JSON reply into
 * a GetPlanInfoByLicenseResultModel. doGetPlanInfoByLicense calls the private
 * GetPlanInfoByLicense, which reads the cached license string, sends it with a fixed category
 * through JsonApiWrapper as a GET to the injected URL, and returns the JSON node only when the
 * wrapper reports OK. Every other outcome reaches the caller as a model whose result code is
 * ERR_UNKNOWN.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.GetPlanInfoByLicenseLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * ライセンス情報からプラン情報を取得するLogic
 * 
 */
public class GetPlanInfoByLicenseLogicImpl implements
		GetPlanInfoByLicenseLogic {

	private static final String TAG = GetPlanInfoByLicenseLogicImpl.class
			.getName();

	private Context mContext;
	/**
	 * Endpoint bound by Guice under the name getPlanInfoByLicenseUrl; a new wrapper is built
	 * against it on every call.
	 */
	private String mUrl;

	/** ライセンスキャッシュロジック **/
	@Inject
	private LicenseCacheLogic licenseCacheLogic;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            getPlanInfoByLicense APIのURL
	 */
	@Inject
	public GetPlanInfoByLicenseLogicImpl(
			Context context,
			@Named(value = "getPlanInfoByLicenseUrl") String url) {
		this.mContext = context;
		this.mUrl = url;
	}

	@Override
	public GetPlanInfoByLicenseResultModel doGetPlanInfoByLicense() {
		Log.d(TAG, "Start doGetPlanInfoByLicense");
		GetPlanInfoByLicenseResultModel resultModel = null;

		// 1.キャッシュのライセンスでAPIを実行
		JsonNode jsonNodeResult = GetPlanInfoByLicense();

		// A null node covers three cases: a null wrapper result, a non-OK error code, and OK with
		// no data. All three end as ERR_UNKNOWN below.
		if (jsonNodeResult != null) {
			try {
				// 2.全データをGSONで変換する
				Gson gson = new Gson();
				// Turns the Jackson tree back into JSON text so Gson can map it onto the model.
				// The cast expects the top-level reply to be an object.
				resultModel = gson.fromJson(((ObjectNode) jsonNodeResult).toString(),
						GetPlanInfoByLicenseResultModel.class);
			} catch (JsonSyntaxException e) {
				// A reply that does not fit the model is not thrown to the caller; it becomes the
				// same ERR_UNKNOWN result as a failed call.
				Log.d(TAG, "Json error", e);
				resultModel = new GetPlanInfoByLicenseResultModel();
				resultModel.setResult_code(GetPlanInfoByLicenseResultCode.ERR_UNKNOWN.toString());
			}

		} else {
			resultModel = new GetPlanInfoByLicenseResultModel();
			resultModel.setResult_code(GetPlanInfoByLicenseResultCode.ERR_UNKNOWN.toString());
		}

		Log.d(TAG, "End doGetPlanInfoByLicense");
		return resultModel;
	}

	/**
	 * getPlanInfoByLicense APIを実行し、Jsonオブジェクトを返す
	 */
	private JsonNode GetPlanInfoByLicense() {
		Log.d(TAG, "Start GetPlanInfoByLicense");
		JsonNode jsonNode = null;

		// The license comes only from the cache, so the request carries whatever was cached at the
		// moment of the call.
		String license = licenseCacheLogic.getLicenseStrByCache();

		// JsonApiWrapper
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(
				2);
		nvps.add(new BasicNameValuePair("license", license));
		nvps.add(new BasicNameValuePair("category",
				"getPlanInfoByLicense"));

		// Both timing arguments are 30000, and the request uses the get method.
		JsonApiWrapper jsonApiWrapper = new JsonApiWrapper(
				mContext, 30000, 30000, this.mUrl, "get");
		ApiWrapperResult<JsonNode> result = jsonApiWrapper.doJsonApi(nvps,
				new NoNetworkCallback(mContext));
		if (result != null) {
			if (result.getErrCode() != ApiWrapperResult.ApiWrapperResultCode.OK) {
				Log.d(TAG, "Api result error");
			} else {
				jsonNode = result.getResultData();
			}
		}
		Log.d(TAG, "End GetPlanInfoByLicense");
		return jsonNode;
	}
}
