/*
 * Calls the user registration API with the master serial, Android ID, mail address and password,
 * and returns a RegistUserResultModel. The form pairs are posted through JsonApiWrapper. On
 * success the JSON object is turned into text and mapped onto the model by Gson, replacing the
 * empty model created at the start. A missing network sets ERR_NO_NETWORK as the result code
 * string, while other wrapper errors and a JSON syntax error during mapping set ERR_UNKNOWN.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.RegistUserLogic;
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
 * ユーザー情報登録API連携ロジック層
 * 
 *
 */
public class RegistUserLogicImpl implements RegistUserLogic {
	
	//=============================================================================
	//
	// V A R I A B L E S
	//
	//=============================================================================
	private static final String TAG = RegistUserLogicImpl.class.getName();
	private Context mContext;
	/**
	 * Endpoint injected under the name registUserUrl.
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
	public RegistUserLogicImpl(Context context,
			@Named("registUserUrl") String url) {
		mContext = context;
		mUrl = url;
	}
	
	//=============================================================================
	//
	// M E T H O D S
	//
	//=============================================================================
	
	/**
	 * ユーザー情報登録APIを処理する。
	 * 
	 * @param masterSerial マスターシリアル
	 * @param androidId androidID
	 * @param mail mail
	 * @param password password
	 * @param isNoNetworkActivity	trueの場合、ネットワーク接続がないことをActivityに通知する
	 * @return ユーザー情報登録APIリザルトモデル
	 *         
	 */
	@Override
	public RegistUserResultModel doRegistUser(String masterSerial,
			String androidId, String mail, String password, boolean isNoNetworkActivity) {
		Log.d(TAG, "Start doRegistUser");
		
		// Starts empty so the error branches have a model to set a code on; the success branch
		// replaces it.
		RegistUserResultModel registUserResultModel = new RegistUserResultModel();
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		// The key names are what the server reads: m_serial carries the master serial and
		// androidid the device id.
		nameValuePairs.add(new BasicNameValuePair("m_serial", masterSerial));
		nameValuePairs.add(new BasicNameValuePair("androidid", androidId));
		nameValuePairs.add(new BasicNameValuePair("mail", mail));	
		nameValuePairs.add(new BasicNameValuePair("password", password));
		
		try {
			JsonApiWrapper jsonApiWrapper = new JsonApiWrapper(mContext, 30000, 30000, mUrl, "post");
			
			ApiWrapperResult<JsonNode> apiResult = jsonApiWrapper.doJsonApi(nameValuePairs,
					isNoNetworkActivity ? new NoNetworkCallback(this.mContext) : null);
			
			if (apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)) {
				 JsonNode registUserApiResult = apiResult.getResultData();
				 Gson gson = new Gson();
				 // The result data is cast to ObjectNode and written back out as text, so that
				 // Gson, a separate JSON library from the one that built the node, can bind it to
				 // the model's fields.
				 registUserResultModel = gson.fromJson(((ObjectNode)registUserApiResult).toString(), RegistUserResultModel.class);
			} else if (apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK)) {
				Log.d(TAG, "No network");
				// The enum's toString value is stored rather than the enum, so this field holds
				// local codes and server codes alike.
				registUserResultModel.setResult_code(RegistUserResultCode.ERR_NO_NETWORK.toString());
			} else {
				Log.d(TAG, "Api result is not OK");
				registUserResultModel.setResult_code(RegistUserResultCode.ERR_UNKNOWN.toString());
			}
		} catch (JsonSyntaxException e) {
			// Only Gson's syntax error is caught here. The failed fromJson left the empty model
			// unreplaced, so that model is marked ERR_UNKNOWN.
			Log.d(TAG, "Get API result error", e);
			registUserResultModel.setResult_code(RegistUserResultCode.ERR_UNKNOWN.toString());
		}
		
		Log.d(TAG, "End doRegistUser");

		return registUserResultModel;
		
	}
	
}
