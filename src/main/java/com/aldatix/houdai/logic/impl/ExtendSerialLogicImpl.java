/*
 * Extends a serial by posting the Android ID, master serial and extension serial to a JSON
 * endpoint and turning the reply into an ExtendSerialResultModel. A successful reply is
 * deserialised with Gson and replaces the locally built model entirely. Every failure path instead
 * sets ERR_UNKNOWN on that local model.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.ExtendSerialLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class ExtendSerialLogicImpl implements ExtendSerialLogic {
    private static final String TAG = ExtendSerialLogicImpl.class.getName();

    private Context mContext;
    private String mUrl;

    /**
     * The endpoint comes from the "extendSerialUrl" binding and is reused for every call.
     */
    @Inject
    public ExtendSerialLogicImpl(Context context, @Named("extendSerialUrl") String url) {
        this.mContext = context;
        this.mUrl = url;
    }

    @Override
    public ExtendSerialResultModel doExtendSerial(String androidid, String mSerial, String eSerial) {
        Log.d(TAG, "Start doExtendSerial");
        ExtendSerialResultModel extendSerialResultModel = new ExtendSerialResultModel();

        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("androidid", androidid));
        params.add(new BasicNameValuePair("m_serial", mSerial));
        params.add(new BasicNameValuePair("e_serial", eSerial));

        try {
            // WebAPI利用
            JsonApiWrapper jsonApi = new JsonApiWrapper(mContext, 30000, 30000, mUrl, "post");
            // A NoNetworkCallback is attached on every call here. ERR_NO_NETWORK is not told apart
            // below, so it ends as ERR_UNKNOWN like any other non-OK code.
            ApiWrapperResult<JsonNode> apiResult = jsonApi.doJsonApi(params, new NoNetworkCallback(mContext));
            if (apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)) {
                JsonNode jsonNodeResult = apiResult.getResultData();

                Gson gson = new Gson();
                // Gson builds a new model from the JSON text, so its fields come from the response
                // keys rather than from the model created above. For example, {"result_code":"OK"}
                // yields a model whose result code is "OK".
                extendSerialResultModel = gson.fromJson(((ObjectNode) jsonNodeResult).toString(),
                        ExtendSerialResultModel.class);
            } else {
                Log.d(TAG, "Api result is not OK");
                extendSerialResultModel.setResult_code(ExtendSerialResultCode.ERR_UNKNOWN.toString());
            }
        } catch (JsonSyntaxException e) {
            Log.d(TAG, "Get API result error", e);
            extendSerialResultModel.setResult_code(ExtendSerialResultCode.ERR_UNKNOWN.toString());
        }
        Log.d(TAG, "End doExtendSerial");
        return extendSerialResultModel;
    }
}
