/*
 * Calls a remote consume-purchase endpoint with a package name, master serial and purchase token,
 * and turns the outcome into a ConsumePurchaseResultModel. doConsumePurchaseApi posts the three
 * values through JsonApiWrapper and maps transport failures to local result codes. A successful
 * response goes to extractedResult, which copies the server's "result_code" string into the same
 * model.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.snhodai.logic.lib.logic.ConsumePurchaseApiLogic;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumePurchaseApiLogicImpl implements ConsumePurchaseApiLogic {
    private static final String TAG = ConsumePurchaseApiLogicImpl.class.getName();

    private Context mContext;
    private String mUrl;

    /**
     * Guice supplies the context and the URL bound under "consumePurchaseUrl"; both are kept for
     * every later call.
     */
    @Inject
    public ConsumePurchaseApiLogicImpl(Context context, @Named("consumePurchaseUrl") String consumePurchaseUrl) {
        this.mContext = context;
        this.mUrl = consumePurchaseUrl;
    }

    @Override
    public ConsumePurchaseResultModel doConsumePurchaseApi(String packageName, String mSerial, String purchaseToken) {
        Log.d(TAG, "Start doConsumePurchaseApi");

        ConsumePurchaseResultModel resultModel = new ConsumePurchaseResultModel();

        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("package_name", packageName));
        params.add(new BasicNameValuePair("m_serial", mSerial));
        params.add(new BasicNameValuePair("purchase_token", purchaseToken));

        // Both timeout arguments are 30000 and the request is a POST; null is passed as the
        // callback, so no NoNetworkCallback is attached to this call.
        JsonApiWrapper jsonApi = new JsonApiWrapper(mContext, 30000, 30000, mUrl, "post");
        ApiWrapperResult<JsonNode> jsonApiResult = jsonApi.doJsonApi(params, null);
        // If the wrapper returns null, no branch runs and the caller gets a model whose result
        // code was never set in this method.
        if (jsonApiResult != null) {
            if (!jsonApiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)) {
                // Only ERR_NO_NETWORK keeps its own code; every other non-OK wrapper code
                // collapses to ERR_UNKNOWN.
                if (jsonApiResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
                    Log.d(TAG, "JsonApiWrapper ERR_NO_NETWORK");
                    resultModel.setResult_code(ConsumePurchaseResultCode.ERR_NO_NETWORK.toString());
                } else {
                    Log.d(TAG, "JsonApiWrapper ERR_UNKNOWN");
                    resultModel.setResult_code(ConsumePurchaseResultCode.ERR_UNKNOWN.toString());
                }
            } else {
                JsonNode jsonNodeResult = jsonApiResult.getResultData();
                extractedResult(jsonNodeResult, resultModel);
            }
        }

        Log.d(TAG, "End doConsumePurchaseApi");
        return resultModel;
    }

    /**
     * Reads "result_code" from the API response into the result model.
     */
    private void extractedResult(JsonNode resultJsonNode, ConsumePurchaseResultModel consumePurchaseResultModel) {
        Log.d(TAG, "Start extractedResult");
        try {
            // The Jackson node is re-serialised and parsed with org.json so that getString can be
            // used. A missing "result_code" makes getString throw JSONException, which the catch
            // turns into ERR_UNKNOWN. For example, {"result_code":"OK"} yields "OK", while {}
            // yields ERR_UNKNOWN.
            JSONObject jsonObj = new JSONObject(resultJsonNode.toString());
            String resultCode = jsonObj.getString("result_code");
            consumePurchaseResultModel.setResult_code(resultCode);
        } catch (JSONException je) {
            Log.d(TAG, "Json error", je);
            consumePurchaseResultModel.setResult_code(ConsumePurchaseResultCode.ERR_UNKNOWN.toString());
        }
        Log.d(TAG, "End extractedResult");
    }
}
