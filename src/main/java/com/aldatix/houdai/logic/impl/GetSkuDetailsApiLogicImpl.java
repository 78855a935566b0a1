/*
 * Requests SKU details for a package and a set of product IDs from the configured URL and turns
 * the reply into a GetSkuDetailsResultModel. doGetSkuDetailsApi joins the IDs into one
 * comma-separated parameter and sends three parameters with a GET through JsonApiWrapper. On an OK
 * result it hands the JSON to extractedResult. A no-network result is mapped to ERR_NO_NETWORK and
 * every other error code to ERR_UNKNOWN. If the wrapper returns null, the model comes back without
 * any result code set here.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.GetSkuDetailsApiLogic;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Named;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SKU情報取得api実行ロジック実装
 *
 *
 */
public class GetSkuDetailsApiLogicImpl implements GetSkuDetailsApiLogic
{
    /** デバックタグ */
    private static final String TAG = GetSkuDetailsApiLogicImpl.class.getName();
    /** Context */
    private Context mContext;
    /** 接続先URL */
    private String mUrl;

    /**
     * コンストラクター
     *
     * @param context
     *        Context
     */
    @Inject
    public GetSkuDetailsApiLogicImpl(Context context,@Named("getSkuDetailsUrl") String url)
    {
        mContext = context;
        // The URL is injected under the name getSkuDetailsUrl, so the binding decides which
        // endpoint every request uses.
        mUrl = url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GetSkuDetailsResultModel doGetSkuDetailsApi(String packageName, ArrayList<String> productIds)
    {
        // 結果生成
        GetSkuDetailsResultModel resultModel = new GetSkuDetailsResultModel();

        // productIdを整形
        String productIdParam = createProductIdParam(productIds);

        // パラメータ
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("packageName", packageName));
        // The IDs arrive sorted and comma-joined, e.g. [b, a] becomes "a,b"; a null or empty list
        // sends an empty string.
        params.add(new BasicNameValuePair("productIds", productIdParam));
        params.add(new BasicNameValuePair("category", "getSkuDetails"));

        // 通信(JsonAPI通信ラッパーに引き渡す)
        ApiWrapperResult<JsonNode> result = new JsonApiWrapper(mContext, 30000, 30000, mUrl, "get").doJsonApi(params, null);
        if (result != null)
        {
            if (result.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK))
            {
                // API結果を取り出す
                JsonNode jsonNodeResult = result.getResultData();
                // Only the OK path reads the body, so result_code and items come from the server
                // only here.
                extractedResult(jsonNodeResult, resultModel);
            }
            else
            {
                if (result.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK)
                {
                    Log.d(TAG, "JsonApiWrapper ERR_NO_NETWORK");
                    resultModel.setResult_code(GetSkuDetailsResultCode.ERR_NO_NETWORK.toString());
                }
                else
                {
                    Log.d(TAG, "JsonApiWrapper ERR_UNKNOWN");
                    resultModel.setResult_code(GetSkuDetailsResultCode.ERR_UNKNOWN.toString());
                }
            }
        }
        Log.d(TAG, "End doGetSkuDetails");
        return resultModel;
    }

    /**
     * APIリクエストへ設定するパラメータ(productIds)を作成
     *
     * @param productIdList
     *      商品IDリスト
     * @return APIリクエストへ設定するパラメータ(productIds)
     */
    private String createProductIdParam(ArrayList<String> productIdList)
    {
        Log.d(TAG, "Start createProductIdParam");
        // 戻り値生成
        String productIdParam = "";
        // null判定
        if (productIdList != null)
        {
            // ソート
            Collections.sort(productIdList);
            // The sort just above reorders the caller's own list in place. Each ID is then
            // followed by a comma, e.g. [b, a] builds "a,b," before the last comma is cut off
            // below.
            for (String productId : productIdList)
            {
                Log.d(TAG, String.format("ProductId: %s", productId));
                productIdParam = productIdParam.concat(productId).concat(",");
            }
            // パラメータが空でない場合は、最後の","を取り除く
            if (!TextUtils.isEmpty(productIdParam))
            {
                // 一番最後の","を除く
                productIdParam = productIdParam.substring(0, productIdParam.length() - 1);
            }
        }
        Log.d(TAG, String.format("productIdParam: %s", productIdParam));
        Log.d(TAG, "End createProductIdParam");
        return productIdParam;
    }

    /**
     * 結果を抽出
     *
     * @param jsonNodeResult
     *            JSONのノード
     * @param resultModel
     *            処理結果保管バッグ
     */
    private void extractedResult(JsonNode jsonNodeResult, GetSkuDetailsResultModel resultModel)
    {
        Log.d(TAG, "Start extractedResult");
        // The Jackson node is serialised to text and reparsed with org.json so that getString can
        // be used on it.
        try
        {
            // JSONResultをJSONObjectに変換
            JSONObject jsonObject = new JSONObject(jsonNodeResult.toString());

            // getString throws JSONException when a key is absent. Because result_code is stored
            // only after both keys are read, a reply lacking items ends as ERR_UNKNOWN rather than
            // with the server's code.
            String resultCode = jsonObject.getString("result_code");
            String items = jsonObject.getString("items");

            // 取得したデータを結果に設定
            resultModel.setResult_code(resultCode);
            // items is kept as text; it is not parsed any further here.
            resultModel.setItems(items);
        }
        catch (JSONException e)
        {
            Log.d(TAG, "Json error", e);
            // エラーコード設定
            resultModel.setResult_code(GetSkuDetailsResultCode.ERR_UNKNOWN.toString());
        }
        Log.d(TAG, "End extractedResult");
    }
}
