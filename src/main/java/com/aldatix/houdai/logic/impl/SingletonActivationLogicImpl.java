/*
 * Posts the user's mail address, password and Android ID to the URL injected as
 * singletonActivationUrl, and turns the JSON reply into a SingletonActivationResultModel.
 * doSingletonActivation builds the form parameters and calls JsonApiWrapper with a
 * NoNetworkCallback. When the wrapper status is OK, Gson maps the JSON body onto the model. On a
 * non-OK status or a JSON syntax error, the caller gets a model whose result code is ERR_UNKNOWN
 * instead of an exception.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.SingletonActivationLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class SingletonActivationLogicImpl implements SingletonActivationLogic {

    /**
     * TAG
     */
    private static final String TAG = SingletonActivationLogicImpl.class.getName();

    /**
     * Context
     */
    private Context mContext;

    /**
     * 一般アクティベーションAPI URL
     */
    private String mUrl;

    /**
     * コンストラクタ
     */
    @Inject
    public SingletonActivationLogicImpl(Context context, @Named("singletonActivationUrl") String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public SingletonActivationResultModel doSingletonActivation(String mail, String password, String androidId) {

        Log.d(TAG, "Start doSingletonActivation");
        SingletonActivationResultModel singletonActivationResultModel = new SingletonActivationResultModel();

        // APIパラメータセット
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("mail", mail));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("androidid", androidId));
        // api_version is fixed at "2" and sent with every request alongside the three caller
        // values.
        params.add(new BasicNameValuePair("api_version", "2"));

        try {
            // Api結果取得
            JsonApiWrapper jsonApi = new JsonApiWrapper(mContext, 30000, 30000, mUrl,
                    "post");
            // Both timeouts are the fixed value 30000 and the method is always POST.
            ApiWrapperResult<JsonNode> apiResult = jsonApi.doJsonApi(params, new NoNetworkCallback(mContext));
            if (apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)) {
                // APIのResultCodeがOKの時だけResultDataを取り出す
                JsonNode RegistUserApiResult = apiResult.getResultData();
                // JsonNodeをGsonでクラス変換する
                Gson gson = new Gson();
                // The Jackson node is written back to a JSON string and parsed again by Gson, so
                // the reply's keys must match the model's field names to be filled. The cast
                // requires the reply's root to be a JSON object.
                singletonActivationResultModel = gson.fromJson(((ObjectNode) RegistUserApiResult).toString(),
                        SingletonActivationResultModel.class);
            } else {
                // APIのResultCodeがOKじゃない時はエラーとして対処する
                // ログ出力
                Log.d(TAG, "Api result is not OK");
                // The model created at the start is reused, so only its result code is set and all
                // other fields keep their defaults.
                singletonActivationResultModel.setResult_code(SingletonActivationResultCode.ERR_UNKNOWN.toString());
            }
        } catch (JsonSyntaxException e) {
            // JSONのパースに失敗
            // ログ出力
            Log.d(TAG, "Get API result error", e);
            // When fromJson throws, the assignment never happened, so the initial model is the one
            // marked ERR_UNKNOWN.
            singletonActivationResultModel.setResult_code(SingletonActivationResultCode.ERR_UNKNOWN.toString());
        }

        Log.d(TAG, "End doSingletonActivation");
        return singletonActivationResultModel;
    }
}
