/*
 * Asks a JSON API by POST to verify a purchase, using the package name, the value passed as
 * masterSerial and the product ID. It copies the server's result code, purchase data and signature
 * into a GetBuyIntentVerifyResultModel. Wrapper errors become ERR_NO_NETWORK or ERR_UNKNOWN; an OK
 * reply goes to extractedResult, which reads it with JsonItemParseUtil.parseSingleData.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.util.JsonItemParseUtil;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentVerifyApiLogic;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;

/**
 * Buyintent照会API以下だ代アプリ用logic
 */
public class GetBuyIntentVerifyApiLogicImpl implements
        GetBuyIntentVerifyApiLogic {

    private static final String TAG = GetBuyIntentVerifyApiLogicImpl.class
            .getName();

    private Context mContext;
    private String mUrl;

    /**
     * Guice supplies the context and the URL bound under the name "getBuyIntentVerifyUrl".
     */
    @Inject
    public GetBuyIntentVerifyApiLogicImpl(Context context,
            @Named("getBuyIntentVerifyUrl") String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public GetBuyIntentVerifyResultModel doGetBuyIntentVerifyApi(String packageName, String masterSerial,
            String productId) {
        Log.d(TAG, "Start doGetBuyIntentVerifyApi");

        // Created before the call, so a null wrapper result still returns a model, just without a
        // result code.
        GetBuyIntentVerifyResultModel finalModel = new GetBuyIntentVerifyResultModel();

        // 引数リスト生成
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("package_name", packageName));
        nameValuePairs.add(new BasicNameValuePair("m_serial", masterSerial));
        // The three parameters are sent as package_name, m_serial and product_id.
        nameValuePairs.add(new BasicNameValuePair("product_id", productId));

        // wrapper呼び出し
        JsonApiWrapper jsonApi = new JsonApiWrapper(mContext, 30000, 30000,
                mUrl, "post");
        // Uses 30000 ms timeouts and a POST request. The null callback leaves no-network handling
        // to the result code alone.
        ApiWrapperResult<JsonNode> apiResult = jsonApi.doJsonApi(nameValuePairs,
                null);
        if (apiResult != null) {
            if (!apiResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK)) {
                if (apiResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
                    Log.d(TAG, "JsonApiWrapper ERR_NO_NETWORK");
                    finalModel.setResult_code(GetBuyIntentVerifyResultCode.ERR_NO_NETWORK.toString());
                } else {
                    Log.d(TAG, "JsonApiWrapper ERR_UNKNOWN");
                    // Any non-OK code other than ERR_NO_NETWORK falls into ERR_UNKNOWN.
                    finalModel.setResult_code(GetBuyIntentVerifyResultCode.ERR_UNKNOWN.toString());
                }
            } else {
                JsonNode jsonNodeResult = apiResult.getResultData();
                extractedResult(jsonNodeResult, finalModel);
            }
        }

        Log.d(TAG, "End doGetBuyIntentVerifyApi");
        return finalModel;
    }

    /**
     * APIの結果をモデルに設定する
     */
    private void extractedResult(JsonNode jsonNodeResult, GetBuyIntentVerifyResultModel finalModel) {
        Log.d(TAG, "Start extractedResult");

        JsonItemParseUtil parseUtil = new JsonItemParseUtil();
        // 値の抽出
        JsonItemParseUtil.SingleParseItemData itemData = parseUtil.parseSingleData(jsonNodeResult);

        // The parsed server result code is stored directly, along with the purchase data and
        // signature from the nested item data.
        finalModel.setResult_code(itemData.resultCode);
        finalModel.setPurchase_data(itemData.parseItemData.resultData);
        finalModel.setSignature(itemData.parseItemData.signature);

        Log.d(TAG, "End extractedResult");
    }
}
