/*
 * Records points for a master serial through a server API and turns the reply into an
 * AddPointResultModel. The master serial and point serial are posted as form parameters to the
 * injected URL through a new JsonApiWrapper on each call. On success, extractedResult copies
 * result_code, added and balance from the JSON reply into the model. A network failure becomes
 * ERR_NO_NETWORK and any other wrapper error becomes ERR_UNKNOWN. If the wrapper returns null, the
 * model goes back with no result code set.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.snhodai.logic.lib.logic.AddPointApiLogic;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AddPoint API.<br>
 */
public class AddPointApiLogicImpl implements AddPointApiLogic {
    private static final String TAG = AddPointApiLogicImpl.class.getName();
    private Context mContext;
    /**
     * Endpoint bound under the name "addPointUrl". Every call posts to it.
     */
    private String mUrl;

    /**
     * Constructor - class instance生成用
     * @param context context
     * @param addPointUrl add point apiURL
     */
    @Inject
    public AddPointApiLogicImpl(final Context context,
            @Named("addPointUrl")final String addPointUrl) {
        this.mContext = context;
        this.mUrl = addPointUrl;
    }

    /**
     * @see com.aldatix.snhodai.logic.lib.logic.AddPointApiLogic#doAddPointApi
     * (String, String)
     */
    @Override
    public AddPointResultModel doAddPointApi(final String masterSerial,
            final String pointSerial) {
        Log.d(TAG, "Start doAddPointApi");

        AddPointResultModel resultModel = new AddPointResultModel();
        ApiWrapperResult<JsonNode> wrapperResult = null;

        // Capacity 2 fits the two request parameters added below.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        // parameters
        nameValuePairs.add(new BasicNameValuePair("m_serial", masterSerial));
        nameValuePairs.add(new BasicNameValuePair("point_serial", pointSerial));

        // API Call
        JsonApiWrapper apiWrapper =
                new JsonApiWrapper(mContext, 30000, 30000, mUrl, "post");
        // Both timeouts are 30000, in whatever unit JsonApiWrapper takes, and the method is
        // "post". The null second argument is passed through as is.
        wrapperResult = apiWrapper.doJsonApi(nameValuePairs, null);

        // A null wrapper result skips every branch, so the caller gets a model whose result code
        // was never set.
        if (wrapperResult != null) {
            // API normal end
            if (wrapperResult.getErrCode().equals(
                    ApiWrapperResult.ApiWrapperResultCode.OK)) {
                // extract result
                JsonNode jsonNodeResult = wrapperResult.getResultData();
                extractedResult(jsonNodeResult, resultModel);
            } else {
                if (wrapperResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
                    Log.d(TAG, "JsonApiWrapper ERR_NO_NETWORK");
                    // Network Error
                    resultModel.setResult_code(AddPointResultCode.ERR_NO_NETWORK.toString());
                } else {
                    Log.d(TAG, "JsonApiWrapper ERR_UNKNOWN");
                    // Other Error
                    resultModel.setResult_code(AddPointResultCode.ERR_UNKNOWN.toString());
                }
            }
        }

        Log.d(TAG, "End doAddPointApi");
        return resultModel;
    }

    /**
     * JSONデータ展開.<br>
     * 
     * @param jsonNodeResult
     *            JSONデータ
     * @param resultModel
     *            AddPointModel
     */
    private void extractedResult(final JsonNode jsonNodeResult,
            AddPointResultModel resultModel) {
        Log.d(TAG, "Start extractedResult");

        try {
            // The Jackson node is turned into text and reparsed with org.json. getString and
            // getLong throw JSONException when a key is missing or cannot be converted. All three
            // reads run before any setter, so a bad reply never leaves the model half filled. It
            // gets only ERR_UNKNOWN.
            JSONObject jsonObject = new JSONObject(jsonNodeResult.toString());
            String resultCode = jsonObject.getString("result_code");
            long added = jsonObject.getLong("added");
            long balance = jsonObject.getLong("balance");
            resultModel.setResult_code(resultCode);
            resultModel.setAdded(added);
            resultModel.setBalance(balance);
        } catch (JSONException e) {
            // JSON展開失敗
            Log.d(TAG, "Json error", e);
            resultModel
                    .setResult_code(AddPointResultCode.ERR_UNKNOWN.toString());
        }

        Log.d(TAG, "End extractedResult");
    }
}
