/*
 * Requests a master serial from the server by posting the given master serial and serial head
 * together with facts about the device: the build's product name, the SDK level and the Android ID
 * from secure settings. The reply is mapped onto a RequestInstallResultModel by Gson. This method
 * always passes a no-network callback. Every failure, including a missing network and any
 * exception, comes back as ERR_UNKNOWN rather than as a distinct code.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.RequestInstallLogic;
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
 * マスターシリアル採番API連携ロジック層
 * 
 *
 */
public class RequestInstallLogicImpl implements RequestInstallLogic {
	private static final String TAG = RequestInstallLogicImpl.class.getName();
	
	private Context mContext;
	private String mUrl;
	
	/**
	 * Constructor
	 * 
	 * @param context Android Context
	 * @param url マスターシリアル採番API URL
	 * 
	 */
	@Inject
	public RequestInstallLogicImpl(Context context,
			@Named("requestInstallUrl") String url) {
		mContext = context;
		mUrl = url;
	}

	/**
	 * マスターシリアル採番API処理実施を実行する
	 * 
	 * @param strMasterSerial マスターシリアル
	 * @param serialHead serial head
	 * @return マスターシリアル採番APIリザルトモデル
	 *         
	 */
	@Override
	public RequestInstallResultModel doRequestInstall(String strMasterSerial, String serialHead) {
		Log.d(TAG, "Start doRequestInstall");
		
		// Stays null until a branch below assigns it; each branch, including the catch, assigns a
		// model.
		RequestInstallResultModel requestInstallResultModel = null;
		
		// プロダクト名
		String strProductName = Build.PRODUCT;
		
		// SDKバージョン
		int iAndroidVersion = Build.VERSION.SDK_INT;
		
		// Android ID
		String strAndroidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);	

		// リクエストパラメータ
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		// The key names are those the server reads. The SDK level is sent as a decimal string; for
		// example, an SDK_INT of 19 is sent as 19.
		nameValuePairs.add(new BasicNameValuePair("m_serial", strMasterSerial));
		nameValuePairs.add(new BasicNameValuePair("android_version", String.valueOf(iAndroidVersion)));	
		nameValuePairs.add(new BasicNameValuePair("model_name", strProductName));
		nameValuePairs.add(new BasicNameValuePair("androidid", strAndroidID));
		nameValuePairs.add(new BasicNameValuePair("p_serialhead", serialHead));
		
		try {
			JsonApiWrapper jsonApiWrapper = new JsonApiWrapper(mContext, 30000, 30000, mUrl, "post");
			// The callback is passed unconditionally, so a missing connection is always reported
			// to the Activity here.
			ApiWrapperResult<JsonNode> requestInstall = jsonApiWrapper.doJsonApi(nameValuePairs, new NoNetworkCallback(this.mContext));
			
			// Any non-OK code, no-network included, is collapsed into ERR_UNKNOWN.
			if (requestInstall.getErrCode() != ApiWrapperResult.ApiWrapperResultCode.OK) {
				Log.e(TAG, "JsonApiWrapper error");
				requestInstallResultModel = new RequestInstallResultModel();
				requestInstallResultModel.setResult_code(RequestInstallResultCode.ERR_UNKNOWN.toString());
			} else {
				Gson gson = new Gson();
				requestInstallResultModel = gson.fromJson(((ObjectNode)requestInstall.getResultData()).toString(), RequestInstallResultModel.class);
			}
		} catch (Exception e){
			// Catches all exceptions, so a cast or JSON error in the branch above also returns
			// ERR_UNKNOWN instead of propagating.
			Log.e(TAG, "doRequestInstall Exception", e);
			requestInstallResultModel = new RequestInstallResultModel();
			requestInstallResultModel.setResult_code(RequestInstallResultCode.ERR_UNKNOWN.toString());
		}
		
		Log.d(TAG, "End doRequestInstall");
		
		return requestInstallResultModel;
	}
}
