/*
 * Fetches the full product list from a JSON API with a license string and turns the reply into a
 * GetAllProductListResultModel through Gson. One variant also writes the list to a file. Both
 * public methods call getAllProductList, which sends the license with the fixed category "allList"
 * through JsonApiWrapper. doGetAllProductListAndSave must create mAllListUtil before
 * writeAllProductList reads it, so that order has to be kept. Failures come back as result codes
 * such as ERR_UNKNOWN, ERR_NETWORK or ERR_SAVE set on the model rather than as exceptions.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.GetAllProductListLogic;
import com.aldatix.houdai.util.AllProductListUtil;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.util.HodaiFileUtil;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.JsonApiWrapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * 全商品情報取得情報取得API以下だ代アプリ用wrapper
 * @package com.aldatix.houdai.logic.impl
 */
public class GetAllProductListLogicImpl implements
        GetAllProductListLogic {

    /**
     * The fully qualified class name tags every log line from this class.
     */
    private static final String TAG = GetAllProductListLogicImpl.class
            .getName();

    /**
     * Only doGetAllProductListAndSave assigns this, with a fresh instance on each call;
     * writeAllProductList uses it to turn the JSON into text, so it is null until the first save
     * call.
     */
    private AllProductListUtil mAllListUtil;
    private Context mContext;
    private String mUrl;

    /**
     * Guice supplies the context and the URL bound under the name "allProductListUrl"; the context
     * is used both for the API call and to locate the save file.
     */
    @Inject
    public GetAllProductListLogicImpl(Context context,
            @Named("allProductListUrl") String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public GetAllProductListResultModel doGetAllProductList(String licenseStr) {
        Log.d(TAG, "Start doAllGetProductList");

        JsonNode allProductList = null;
        // Every non-OK code, network errors included, is handled the same way here. A null wrapper
        // result also leaves allProductList null and ends in ERR_UNKNOWN below.
        ApiWrapperResult<JsonNode> apiResult = getAllProductList(licenseStr);
        if (apiResult != null) {
            if (apiResult.getErrCode() != ApiWrapperResult.ApiWrapperResultCode.OK) {
                Log.e(TAG, "JsonApiWrapper error");
            } else {
                allProductList = apiResult.getResultData();
            }
        }

        GetAllProductListResultModel finalModel = null;
        if (allProductList != null) {
            Gson gson = new Gson();
            // The cast requires the reply's top-level JSON to be an object. The Jackson tree is
            // printed back to text and reparsed by Gson, which fills the model's fields from keys
            // of the same names.
            finalModel = gson.fromJson(((ObjectNode) allProductList).toString(),
                    GetAllProductListResultModel.class);
        } else {
            finalModel = new GetAllProductListResultModel();
            // A null or failed reply yields a model that carries only the ERR_UNKNOWN code.
            finalModel.setResult_code(GetAllProductListResultCode.ERR_UNKNOWN.toString());
        }

        Log.d(TAG, "End doAllGetProductList");
        return finalModel;
    }

    @Override
    public GetAllProductListResultModel doGetAllProductListAndSave(String licenseStr) {

        Log.d(TAG, "Start doGetAllProductListAndSave");

        // 商品情報格納ツール生成
        mAllListUtil = new AllProductListUtil();

        JsonNode allProductList = null;
        ApiWrapperResult<JsonNode> apiResult = getAllProductList(licenseStr);
        GetAllProductListResultModel finalModel = null;
        if (apiResult != null) {
            // Unlike doGetAllProductList, this path reports a missing network as ERR_NETWORK
            // instead of folding it into ERR_UNKNOWN.
            if (apiResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
                Log.e(TAG, "JsonApiWrapper ERR_NO_NETWORK");
                finalModel = new GetAllProductListResultModel();
                finalModel.setResult_code(GetAllProductListResultCode.ERR_NETWORK.toString());
                return finalModel;
            }

            if (apiResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_UNKNOWN) {
                Log.e(TAG, "JsonApiWrapper ERR_UNKNOWN");
                finalModel = new GetAllProductListResultModel();
                finalModel.setResult_code(GetAllProductListResultCode.ERR_UNKNOWN.toString());
                return finalModel;
            }
            // Codes other than the two checked above fall through to here. If the data is null,
            // the else branch below still reports ERR_UNKNOWN.
            allProductList = apiResult.getResultData();
        }

        if (allProductList != null) {
            Gson gson = new Gson();

            finalModel = gson.fromJson(((ObjectNode) allProductList).toString(),
                    GetAllProductListResultModel.class);

            // This checks the code the server put inside the body. Anything but OK returns before
            // saving, so the file is written only for a successful list.
            if(finalModel.getEnumResultCode() != GetAllProductListResultCode.OK) {
                Log.e(TAG, "result code is not OK");
                return finalModel;
            }

        } else {
            finalModel = new GetAllProductListResultModel();
            finalModel.setResult_code(GetAllProductListResultCode.ERR_UNKNOWN.toString());
            return finalModel;
        }

        // 商品情報をファイルに保存
        boolean result = writeAllProductList(mContext, allProductList);

        if (!result) {
            // A failed save overwrites the server's OK code with ERR_SAVE, but the parsed product
            // data stays in the returned model.
            finalModel.setResult_code(GetAllProductListResultCode.ERR_SAVE.toString());
        }

        Log.d(TAG, "End doGetAllProductList");
        return finalModel;
    }

    /**
     * 全商品情報をファイルに保存する
     * @param context アプリ context
     * @param allProductList 全製品情報JsonNode
     * @return true ：成功， false:失敗
     */
    private boolean writeAllProductList(Context context, JsonNode allProductList) {

        // Stays false on every early return and on the exception path; only a complete write sets
        // it to true.
        boolean result = false;

        // JSONデータを文字列に変換
        String resultJsonArrayStr = mAllListUtil.jsonNodeToString(allProductList);
        // If the JSON cannot be converted to text, the method gives up before the file is opened
        // or changed.
        if (resultJsonArrayStr == null) {
            Log.e(TAG, "jsonNodeToString is null");
            return result;
        }

        try {
            // ファイルを用意する
            File saveFile = HodaiFileUtil.readyFileDirectorySystemFile(context,
                    "productinfo",
                    "productlist.json");

            // FileOutputStream truncates an existing file, so each save fully replaces the
            // previous list in productinfo/productlist.json.
            FileOutputStream fos = new FileOutputStream(saveFile);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));

            PrintWriter pw = new PrintWriter(writer);
            pw.write(resultJsonArrayStr);
            pw.close();
            fos.close();
            // PrintWriter never throws on write or close; it records failures in an internal flag
            // instead. checkError is therefore the only way to see that the write or the close of
            // the chain failed, and it still works after close.
            if (pw.checkError()) {
                Log.e(TAG, "writeAllProductList write error");
                return result;
            }

            Log.d(TAG, "all product list file write complete!");
            result = true;
        } catch (IOException ex) {
            // Only stream setup, the UTF-8 encoding lookup or the final fos.close() can throw
            // here, because PrintWriter keeps its own errors to itself.
            Log.e(TAG, "writeAllProductList IOException", ex);
        }
        return result;
    }

    /**
     * 全商品情報取得APIにアクセスする
     * @param license ライセンス
     * @return ApiWrapperResult<JsonNode>
     */
    private ApiWrapperResult<JsonNode> getAllProductList(String license) {
        Log.d(TAG, "Start getAllProductList");

        // 引数リスト生成
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        // The request carries the caller's license plus the fixed category "allList".
        nameValuePairs.add(new BasicNameValuePair("license", license));
        nameValuePairs.add(new BasicNameValuePair("category",
                "allList"));

        // wrapper呼び出し
        JsonApiWrapper jsonApi = new JsonApiWrapper(mContext, 30000, 30000, mUrl, "get");
        // Both timeouts are 30000 ms, and the request is a GET. A NoNetworkCallback built from
        // mContext is passed along for the no-network case.
        ApiWrapperResult<JsonNode> result = jsonApi.doJsonApi(nameValuePairs, new NoNetworkCallback(mContext));

        Log.d(TAG, "End getAllProductList");

        // The result is passed on unchanged, and both callers test it for null before reading its
        // code.
        return result;
    }
}
