/*
 * Asks the server for the point balance of a master serial and returns it in a
 * GetBalanceResultModel. The serial is posted as the single form parameter "m_serial" to the
 * injected URL through a new JsonApiWrapper. A successful reply is parsed by extractedResult for
 * result_code and balance. Wrapper failures become ERR_NO_NETWORK or ERR_UNKNOWN. A null wrapper
 * result leaves the model without a result code.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.snhodai.logic.lib.logic.GetBalanceApiLogic;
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
 * GetBalance API.<br>
 */
public class GetBalanceApiLogicImpl implements GetBalanceApiLogic {
    private static final String TAG = GetBalanceApiLogicImpl.class.getName();
    // constructor member
    private Context mContext;
    /**
     * Endpoint bound under the name "getBalanceUrl". Every call reuses it.
     */
    private String mUrl;

    /**
     * Constructor - class instance生成用
     * @param context context
     * @param getBalanceUrl get balance apiURL
     */
    @Inject
    public GetBalanceApiLogicImpl(final Context context,
            @Named("getBalanceUrl")final String getBalanceUrl) {
        this.mContext = context;
        this.mUrl = getBalanceUrl;
    }

    /**
     * @see com.aldatix.snhodai.logic.lib.logic.GetBalanceApiLogic#doGetBalanceApi
     * (String)
     */
    @Override
    public GetBalanceResultModel doGetBalanceApi(final String masterSerial) {
        Log.d(TAG, "Start doGetBalanceApi");

        GetBalanceResultModel retModel = new GetBalanceResultModel();
        ApiWrapperResult<JsonNode> retWrapResult = null;

        // Capacity 1 fits the one request parameter.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        // parameters
        nvps.add(new BasicNameValuePair("m_serial", masterSerial));

        // API Call
        JsonApiWrapper jsonApiWrapper =
                new JsonApiWrapper(mContext, 30000, 30000, mUrl, "post");
        // Each call builds its own wrapper with 30000 for both timeouts and the "post" method. The
        // null second argument is passed through as is.
        retWrapResult = jsonApiWrapper.doJsonApi(nvps, null);

        // A null result skips all branches, so the caller must handle a model whose result code
        // was never set.
        if (retWrapResult != null) {
            if (retWrapResult.getErrCode().equals(
                    ApiWrapperResult.ApiWrapperResultCode.OK)) {
                // API正常終了
                JsonNode result = retWrapResult.getResultData();
                // 結果展開
                extractedResult(result, retModel);
            } else {
                // Only ERR_NO_NETWORK is told apart. Every other wrapper error code is reported as
                // ERR_UNKNOWN.
                if (retWrapResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
                    Log.d(TAG, "JsonApiWrapper ERR_NO_NETWORK");
                    // ネットワークエラーのとき
                    retModel.setResult_code(GetBalanceResultCode.ERR_NO_NETWORK
                            .toString());
                } else {
                    Log.d(TAG, "JsonApiWrapper ERR_UNKNOWN");
                    // 上記以外
                    retModel
                            .setResult_code(GetBalanceResultCode.ERR_UNKNOWN
                                    .toString());
                }
            }
        }

        Log.d(TAG, "End doGetBalanceApi");
        return retModel;
    }

    /**
     * 結果展開.<br>
     * 
     * @param result
     *            JSONデータ
     * @param retModel
     *            結果モデル
     */
    private void extractedResult(final JsonNode result,
            final GetBalanceResultModel retModel) {
        Log.d(TAG, "Start extractedResult");
        try {
            // Both keys are read before either setter runs. If result_code or balance is missing
            // or not convertible, the JSONException path leaves the model with only ERR_UNKNOWN.
            JSONObject jsonObject = new JSONObject(result.toString());
            String resultCode = jsonObject.getString("result_code");
            long balance = jsonObject.getLong("balance");
            retModel.setResult_code(resultCode);
            retModel.setBalance(balance);
        } catch (JSONException e) {
            // JSON展開失敗
            Log.d(TAG, "Json error", e);
            retModel
                    .setResult_code(GetBalanceResultCode.ERR_UNKNOWN.toString());
        }
        Log.d(TAG, "End extractedResult");
    }

}
