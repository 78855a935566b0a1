/*
 * Calls the app-setting API with the category "autoRegister" and the device's Build.PRODUCT as
 * "model", then maps the JSON reply into a GetAppSettingResultModel. Wrapper errors become
 * ERR_UNKNOWN or ERR_NETWORK codes. Otherwise Gson parses the reply, and a syntax error in it
 * becomes ERR_UNKNOWN.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.GetAppSettingLogic;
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
 * 自動ライセンス取得Wrapper
 */
public class GetAppSettingLogicImpl implements GetAppSettingLogic {

    private static final String TAG = GetAppSettingLogicImpl.class.getName();

    private Context mContext;
    private String mUrl;

    /**
     * Guice supplies the context and the URL bound under the name "appSettingUrl".
     */
    @Inject
    public GetAppSettingLogicImpl(Context context, @Named("appSettingUrl") String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public GetAppSettingResultModel doGetAppSetting() {
        Log.d(TAG, "Start doGetAppSetting");

        JsonNode libJson = null;
        GetAppSettingResultModel finalModel = null;
        ApiWrapperResult<JsonNode> result = getAppSettingJson();
        if (result != null) {
            // Only these two error codes are treated as failures; every other code, OK included,
            // goes on to parse the result data.
            if (result.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_UNKNOWN) {
                finalModel = new GetAppSettingResultModel();
                finalModel.setResult_code(GetAppSettingResultCode.ERR_UNKNOWN.toString());
            } else if (result.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
                // 通信エラー時解析進まずのダイレクトNW
                finalModel = new GetAppSettingResultModel();
                finalModel.setResult_code(GetAppSettingResultCode.ERR_NETWORK.toString());
            } else {
                libJson = result.getResultData();

                try {
                    Gson gson = new Gson();

                    // The cast needs a top-level JSON object. Gson fills the model fields whose
                    // names match the JSON keys.
                    finalModel = gson.fromJson(((ObjectNode)libJson).toString(), GetAppSettingResultModel.class);
                } catch (JsonSyntaxException e) {
                    Log.d(TAG, "Json error", e);
                    finalModel = new GetAppSettingResultModel();
                    finalModel.setResult_code(GetAppSettingResultCode.ERR_UNKNOWN.toString());
                }
            }
        }
        Log.d(TAG, "End doGetAppSetting");
        // If the wrapper returned null, no branch runs and this method returns null rather than a
        // model.
        return finalModel;
    }

    /**
     * アプリ設定取得API実行
     */
    private ApiWrapperResult<JsonNode> getAppSettingJson() {
        Log.d(TAG, "Start getAppSettingJson");

        // The device's product name from Build.PRODUCT is sent as the "model" parameter.
        String humanName = Build.PRODUCT;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        nameValuePairs.add(new BasicNameValuePair("category", "autoRegister"));
        nameValuePairs.add(new BasicNameValuePair("model", humanName));

        // Uses 30000 ms connection and socket timeouts and a GET request, with a NoNetworkCallback
        // for the no-network case.
        JsonApiWrapper jsonApi = new JsonApiWrapper(this.mContext, 30000, 30000, mUrl, "get");
        ApiWrapperResult<JsonNode> result = jsonApi.doJsonApi(nameValuePairs, new NoNetworkCallback(mContext));

        Log.d(TAG, "End getAppSettingJson");
        return result;
    }
}
