/*
 * Sends a purchase request to a JSON API by POST and copies the server's result code, purchase
 * data and signature into a GetBuyIntentResultModel. doGetBuyIntentApi builds the eight request
 * parameters and calls JsonApiWrapper with 60-second timeouts. It then maps wrapper errors to
 * ERR_NO_NETWORK or ERR_UNKNOWN, or hands the JSON to extractedResult, which reads it with
 * JsonItemParseUtil.parseSingleData.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.util.JsonItemParseUtil;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentApiLogic;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;

/**
 * LogicLib提供のWrapper
 */
public class GetBuyIntentApiLogicImpl implements GetBuyIntentApiLogic {

    private static final String TAG = GetBuyIntentApiLogicImpl.class.getName();

    /** TimeOut値 */
    private static final int API_TIMEOUT_CONNECTION = 60 * 1000;
    /**
     * Both the connection and the socket timeout are 60 * 1000 = 60000 ms, twice the 30000 ms used
     * by the other API calls in this package.
     */
    private static final int API_TIMEOUT_SO = 60 * 1000;

    private Context mContext;
    private String mUrl;

    /**
     * Guice supplies the context and the URL bound under the name "getBuyIntentUrl".
     */
    @Inject
    public GetBuyIntentApiLogicImpl(Context context, @Named("getBuyIntentUrl") String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public GetBuyIntentResultModel doGetBuyIntentApi(
            String packageName,
            String productId,
            String masterSerial,
            String snId,
            String password,
            String developerPayload,
            long priceAmountMicros,
            String option) {

        Log.d(TAG, "Start doGetBuyIntentApi");

        // The model is created up front, so a null wrapper result still returns a model, just with
        // no result code set.
        GetBuyIntentResultModel finalModel = new GetBuyIntentResultModel();

        // 引数リスト生成
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
        nameValuePairs.add(new BasicNameValuePair("m_serial", masterSerial));
        nameValuePairs.add(new BasicNameValuePair("package_name", packageName));
        nameValuePairs.add(new BasicNameValuePair("product_id", productId));
        nameValuePairs.add(new BasicNameValuePair("snid", snId));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("developer_payload", developerPayload));
        // The long is sent as its decimal text; for example, 1500000 becomes "1500000".
        nameValuePairs.add(new BasicNameValuePair("price_amount_micros", String.valueOf(priceAmountMicros)));
        nameValuePairs.add(new BasicNameValuePair("option", option));

        // wrapper呼び出し
        JsonApiWrapper jsonApi = new JsonApiWrapper(mContext,
                API_TIMEOUT_CONNECTION, API_TIMEOUT_SO, mUrl, "post");
        // No no-network callback is passed, so a missing network is only reported through the
        // ERR_NO_NETWORK result code.
        ApiWrapperResult<JsonNode> apiResult = jsonApi.doJsonApi(nameValuePairs, null);
        if (apiResult != null) {
            if (!apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)) {
                if (apiResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
                    Log.d(TAG, "JsonApiWrapper ERR_NO_NETWORK");
                    finalModel.setResult_code(GetBuyIntentResultCode.ERR_NO_NETWORK.toString());
                } else {
                    Log.d(TAG, "JsonApiWrapper ERR_UNKNOWN");
                    finalModel.setResult_code(GetBuyIntentResultCode.ERR_UNKNOWN.toString());
                }
            } else {
                JsonNode jsonNodeResult = apiResult.getResultData();
                extractedResult(jsonNodeResult, finalModel);
            }
        }

        Log.d(TAG, "End doGetBuyIntentApi");
        return finalModel;
    }

    /**
     * APIの結果をモデルに設定する
     */
    private void extractedResult(JsonNode jsonNodeResult, GetBuyIntentResultModel finalModel) {
        Log.d(TAG, "Start extractedResult");

        JsonItemParseUtil parseUtil = new JsonItemParseUtil();
        // 値の抽出
        JsonItemParseUtil.SingleParseItemData itemData = parseUtil.parseSingleData(jsonNodeResult);

        // The result code string from the parser is copied as-is, so the server's own code reaches
        // the caller unchanged.
        finalModel.setResult_code(itemData.resultCode);
        // Purchase data and signature come from the nested parseItemData of the single parsed
        // item.
        finalModel.setPurchase_data(itemData.parseItemData.resultData);
        finalModel.setSignature(itemData.parseItemData.signature);

        Log.d(TAG, "End extractedResult");
    }
}
