/*
 * Posts a serial and an Android ID to the injected activation URL and turns the JSON reply into an
 * ActivationResultModel. Both public methods run activationApi and then getActivationResult.
 * doActivationEx also keeps the text of the reply's license object unless the code is ERR_NETWORK
 * or ERR_UNKNOWN. A new JsonApiWrapper is built for each request, so the only instance state calls
 * share is the injected Context and URL.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.ActivationLogic;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class ActivationLogicImpl implements ActivationLogic {

    private String mUrl;
    private Context mContext;
    private final static String TAG = ActivationLogicImpl.class.getName();


    @Inject
    public ActivationLogicImpl(Context context,
                               @Named("activationUrl") String url) {
        this.mUrl = url;
        this.mContext = context;
    }

    public ActivationResultModel doActivation(String mSerial, String androidId) {
        Log.d(TAG, "Start doActivation");

        ApiWrapperResult<JsonNode> apiResult = activationApi(mSerial, androidId);
        ActivationResultModel activationResultModel = getActivationResult(apiResult);

        Log.d(TAG, "End doActivation");
        return activationResultModel;
    }

    /**
     * Wraps the parsed model together with the license JSON text. The model is attached on every
     * path, so callers always get a result code.
     */
    public ActivationResultCustomModel doActivationEx(String mSerial, String androidId) {
        Log.d(TAG, "Start doActivationEx");

        ActivationResultCustomModel activationResultCustomModel = new ActivationResultCustomModel();
        ApiWrapperResult<JsonNode> apiResult = activationApi(mSerial, androidId);
        ActivationResultModel activationResultModel = getActivationResult(apiResult);

        // These are the two codes getActivationResult assigns itself for a null or failed wrapper
        // result; in those cases setJsonStr is not called.
        if (activationResultModel.getEnumResultCode().equals(ActivationLogic.ActivationResultCode.ERR_NETWORK) ||
                activationResultModel.getEnumResultCode().equals(ActivationLogic.ActivationResultCode.ERR_UNKNOWN)) {
            //nothing
        } else {
            // findPath returns the first field named license at any depth in the reply tree. Its
            // text is stored, not a bound object.
            String  jsonStr = ((ObjectNode) apiResult.getResultData().findPath("license")).toString();
            activationResultCustomModel.setJsonStr(jsonStr);
        }

        activationResultCustomModel.setActivationResultModel(activationResultModel);

        Log.d(TAG, "End doActivationEx");
        return activationResultCustomModel;
    }

    /**
     * Sends m_serial and androidid as form fields in one POST to mUrl.
     */
    private ApiWrapperResult<JsonNode> activationApi(String mSerial, String androidId) {
        Log.d(TAG, "Start activationApi");

        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("m_serial", mSerial));
        params.add(new BasicNameValuePair("androidid", androidId));

        JsonApiWrapper apiWrapper = new JsonApiWrapper(this.mContext, 30000, 30000, this.mUrl,
                "post");
        ApiWrapperResult<JsonNode> apiResult = apiWrapper.doJsonApi(params, null);

        Log.d(TAG, "End activationApi");
        return apiResult;
    }

    /**
     * A null result gives ERR_UNKNOWN, any wrapper code other than OK gives ERR_NETWORK, and OK
     * binds the JSON to the model with Gson.
     */
    private ActivationResultModel getActivationResult(ApiWrapperResult<JsonNode> apiResult) {
        Log.d(TAG, "Start getActivationResult");

        ActivationResultModel activationResultModel;

        if (apiResult == null) {
            activationResultModel = new ActivationResultModel();
            activationResultModel.setResult_code(ActivationResultCode.ERR_UNKNOWN.toString());
        } else if (!apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)) {
            Log.d(TAG, String.format("API failed %s", apiResult.getErrCode().toString()));
            activationResultModel = new ActivationResultModel();
            activationResultModel.setResult_code(ActivationResultCode.ERR_NETWORK.toString());
        } else {
            JsonNode activationResult = apiResult.getResultData();
            Gson gson = new Gson();
            // The Jackson tree is turned back into text and reparsed by Gson, which fills the
            // model's fields from matching JSON keys.
            activationResultModel = gson.fromJson(((ObjectNode) activationResult).toString(), ActivationResultModel.class);
        }

        Log.d(TAG, "End getActivationResult");
        return activationResultModel;
    }

}
