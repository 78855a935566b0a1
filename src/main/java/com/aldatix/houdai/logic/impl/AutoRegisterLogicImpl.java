/*
 * Calls an auto-registration web API and turns its JSON reply into an AutoRegisterResultModel.
 * getAutoRegisterJson posts the device's Build.PRODUCT value and the app's Android ID as form
 * fields to the URL injected under "autoRegisterUrl". It returns null whenever the wrapper result
 * is not OK. doAutoRegister converts the Jackson node back to text and parses it with Gson; when
 * no JSON arrives or Gson rejects it, the caller gets a new model whose result code is
 * ERR_UNKNOWN.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.logic.AutoRegisterLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class AutoRegisterLogicImpl implements AutoRegisterLogic {

	private static final String TAG = AutoRegisterLogicImpl.class.getName();

	private Context mContext;

	private String mUrl;

	@Inject
	public AutoRegisterLogicImpl(Context context, @Named("autoRegisterUrl") String url) {
		mContext = context;
		mUrl = url;
	}

	/**
	 * 自動登録処理
	 * @return 自動登録結果
	 */
	@Override
	public AutoRegisterResultModel doAutoRegister() {
		Log.d(TAG, "Start doAutoRegister");

		JsonNode resultJsonNode = getAutoRegisterJson();

		AutoRegisterResultModel autoRegisterResultModel = null;
		if (resultJsonNode != null) {
			try {
				Gson gson = new Gson();
				// The reply is handled as a JSON object: the Jackson node's text is re-parsed by
				// Gson so its fields fill the model through matching names such as result_code.
				autoRegisterResultModel = gson.fromJson(((ObjectNode) resultJsonNode).toString(), AutoRegisterResultModel.class);
			} catch (JsonSyntaxException e) {
				Log.d(TAG, "Json error", e);
				autoRegisterResultModel =new AutoRegisterResultModel();
				//JSON異常の場合はデフォルト値をセット
				autoRegisterResultModel.setResult_code(AutoRegisterResultCode.ERR_UNKNOWN.toString());
			}
		} else {
			autoRegisterResultModel =new AutoRegisterResultModel();
			//通信などで正常な結果が得られていない場合にはデフォルト値をセット
			autoRegisterResultModel.setResult_code(AutoRegisterResultCode.ERR_UNKNOWN.toString());
		}

		Log.d(TAG, "End doAutoRegister");
		return autoRegisterResultModel;
	}

	/**
	 * APIのJsonを取得
	 * @return Json
	 */
	private JsonNode getAutoRegisterJson() {
		Log.d(TAG, "Start getAutoRegisterJson");

		JsonNode jsonNode = null;

		String mModelName = Build.PRODUCT;
		String mAndroidId = MHApp.getAndroidId();

		List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
		// The form field names "model_name" and "androidid" are the keys the server receives, so
		// they must stay in step with the API.
		postParams.add(new BasicNameValuePair("model_name", mModelName));
		postParams.add(new BasicNameValuePair("androidid", mAndroidId));

		JsonApiWrapper jsonApi = new JsonApiWrapper(mContext, 30000, 30000, mUrl, "post");
		ApiWrapperResult<JsonNode> result = jsonApi.doJsonApi(postParams, new NoNetworkCallback(mContext));

		// Any non-OK wrapper code yields null, so a network failure and a server error both reach
		// the caller as ERR_UNKNOWN and cannot be told apart.
		if (result.getErrCode() != ApiWrapperResult.ApiWrapperResultCode.OK) {
			Log.d(TAG, "Api result error");
		} else {
			jsonNode = result.getResultData();
		}

		Log.d(TAG, "End getAutoRegisterJson");
		return jsonNode;
	}


}
