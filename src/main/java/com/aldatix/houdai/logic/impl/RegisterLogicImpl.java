/*
 * Calls the register API with the Android ID and electronic serial, optionally with a regec flag
 * and SIM card details, and returns a RegisterResultModel. Three overloads chain into one another:
 * the three-argument form fixes regec to true, the four-argument form passes no SIM data, and only
 * the five-argument form builds the request. That form posts the pairs through JsonApiWrapper and
 * maps a successful JSON object onto the model with Gson. Otherwise it sets ERR_NO_NETWORK or
 * ERR_UNKNOWN as the result code string.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.RegisterLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * register APIロジック層 
 * 
 *
 */
public class RegisterLogicImpl implements RegisterLogic {
	private static final String TAG = RegisterLogicImpl.class.getName();
	
	private Context mContext;
	/**
	 * Endpoint injected under the name registerUrl.
	 */
	private String mUrl;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param url ユーザー登録API URL
	 *        
	 */
	@Inject
	public RegisterLogicImpl(Context context,
			@Named("registerUrl") String url) {
		mContext = context;
		mUrl = url;
	}
	
	/**
	 * register API処理実施を実行する。リトライは行わない
	 * 
	 * @param androidId androidId
	 * @param eSerial 電子シリアル
	 * @param isNoNetworkActivity	trueの場合、ネットワーク接続がないことをActivityに通知する
	 * @return register APIリザルトモデル
	 *         
	 */
	@Override
	public RegisterResultModel doRegister(String androidId, String eSerial, boolean isNoNetworkActivity) {
		Log.d(TAG, "Start doRegister");
		
		// regec defaults to true. Start and end messages are logged once per overload level, so
		// one call through this overload logs three pairs.
		RegisterResultModel registerResultModel = doRegister(androidId, eSerial, true, isNoNetworkActivity);

		Log.d(TAG, "End doRegister");
		
		return registerResultModel;
	}
		
	/**
	 * register APIを処理する。
	 * 
	 * @param androidId androidId
	 * @param eSerial 電子シリアル
	 * @param regec regecパラメータ
	 * @param isNoNetworkActivity	trueの場合、ネットワーク接続がないことをActivityに通知する
	 * @return register APIリザルトモデル
	 *         
	 */
	@Override
	public RegisterResultModel doRegister(String androidId, String eSerial, boolean regec, boolean isNoNetworkActivity) {
		Log.d(TAG, "Start doRegister");
		
		// A null SIM map means only the three base pairs are sent.
		RegisterResultModel registerResultModel = doRegister(androidId, eSerial, regec, isNoNetworkActivity, null);

		Log.d(TAG, "End doRegister");
		
		return registerResultModel;
	}
	
	/**
	 * register APIを処理する。
	 * 
	 * @param androidId androidId
	 * @param eSerial 電子シリアル
	 * @param regec regecパラメータ
	 * @param isNoNetworkActivity	trueの場合、ネットワーク接続がないことをActivityに通知する
	 * @param simCardInfo シムカード情報
	 * @return register APIリザルトモデル
	 *         
	 */
	@Override
	public RegisterResultModel doRegister(String androidId, String eSerial, boolean regec, boolean isNoNetworkActivity, Map<String,String> simCardInfo) {
		Log.d(TAG, "Start doRegister");
		
		RegisterResultModel registerResultModel = new RegisterResultModel();
		
		// The initial capacity is only a hint; the list grows to hold the third pair and any SIM
		// pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("androidid", androidId));
		nameValuePairs.add(new BasicNameValuePair("e_serial", eSerial));	
		// The boolean is sent as the literal text true or false.
		nameValuePairs.add(new BasicNameValuePair("regec", regec ? "true" : "false"));	
		
		// The SIM fields are added only when a map is given, and all four are added together;
		// Map.get returns null for a missing key. Example: a map holding only tel still sends
		// iccid, carrier_name and carrier_number, each with a null value.
		if (simCardInfo != null) {
			nameValuePairs.add(new BasicNameValuePair("tel", simCardInfo.get("tel")));
			nameValuePairs.add(new BasicNameValuePair("iccid", simCardInfo.get("iccid")));
			nameValuePairs.add(new BasicNameValuePair("carrier_name", simCardInfo.get("carrier_name")));
			nameValuePairs.add(new BasicNameValuePair("carrier_number", simCardInfo.get("carrier_number")));
		}	
		
		try {
			JsonApiWrapper jsonApiWrapper = new JsonApiWrapper(mContext, 30000, 30000, mUrl, "post");
			
			// The no-network callback is passed only when isNoNetworkActivity is true.
			ApiWrapperResult<JsonNode> apiResult = jsonApiWrapper.doJsonApi(nameValuePairs,
					isNoNetworkActivity ? new NoNetworkCallback(this.mContext) : null);
			
			if (apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)) {
				 JsonNode registerApiResult = apiResult.getResultData();
				 Gson gson = new Gson();
				 // The node is written out as text and bound by Gson, replacing the empty model,
				 // so only the fields present in the response are filled.
				 registerResultModel = gson.fromJson(((ObjectNode)registerApiResult).toString(), RegisterResultModel.class);

			} else if (apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK)) {
				Log.d(TAG, "No network");
				registerResultModel.setResult_code(RegisterResultCode.ERR_NO_NETWORK.toString());
			} else {
				Log.d(TAG, "Api result is not OK");
				registerResultModel.setResult_code(RegisterResultCode.ERR_UNKNOWN.toString());
			}
		} catch (JsonSyntaxException e) {
			// A Gson syntax error leaves the empty model in place and marks it ERR_UNKNOWN.
			Log.d(TAG, "Get API result error", e);
			registerResultModel.setResult_code(RegisterResultCode.ERR_UNKNOWN.toString());
		}
		
		Log.d(TAG, "End doRegister");
		
		return registerResultModel;
	}
}
