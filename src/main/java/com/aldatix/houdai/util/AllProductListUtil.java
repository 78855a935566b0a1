/*
 * Loads the product list cached as JSON at productinfo/productlist.json under the app's internal
 * files directory. It can return the list as a Jackson tree, as a raw string, or as a Gson-mapped
 * result model. The Ex variants read the file first, and only when that read gives null do they
 * call noFileGetAllProductList, which asks GetAllProductListLogic to fetch and save the list,
 * before reading again. Other helpers convert between JsonNode and String, pull single fields out
 * of a loaded tree, and find a product's serialHead by package name. All file access is blocking
 * I/O.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.aldatix.houdai.logic.GetAllProductListLogic;
import com.aldatix.houdai.model.HodaiProduct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * @file   AllProductListUtil.java
 * @brief  全ての商品リストに関するユーティリティクラス
 */
public class AllProductListUtil {
    private static final String TAG = AllProductListUtil.class.getName();

    /**
     * GetAllProductList APIで取得したJSONを返す
     * GetAllProductList APIを実行するのではなくファイルにIO処理をするので，非同期処理（別スレッド処理）で呼んでください
     * @param context
     * @return JsonNode
     */
    public JsonNode getJsonAllProductList(Context context) {
        JsonNode allProdauctList = null;

        InputStream inputStream = null;
        // ファイルからデータを取り出す
        String dataDir = context.getFilesDir().getAbsolutePath();
        // The path is resolved against getFilesDir(). getStringAllProductList and
        // noFileGetAllProductList use the same relative path, so all three must change together.
        File inputFile = new File(dataDir, "/productinfo/productlist.json");
        // A missing file is only logged, and the method then returns null. The Ex variants treat
        // that null as the cue to fetch the list from the server.
        if (!inputFile.exists()) {
            Log.e(TAG, "product list file nothing");
        } else {

            try {
                inputStream = new FileInputStream(inputFile);
                ObjectMapper mapper = new ObjectMapper();

                // Tree model
                allProdauctList = mapper.readTree(inputStream);
            } catch (IOException e) {
                // In Jackson 1, JsonProcessingException is a subclass of IOException, so malformed
                // JSON also ends up here and leaves the result null.
                Log.e(TAG, "getJsonAllProductList IOException", e);
            } finally {

                // Closing in finally releases the stream whether or not parsing succeeded. The
                // null check covers the case where the FileInputStream constructor threw.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "inputStream close IOException", e);
                }
            }
        }

        return allProdauctList;
    }

    /**
     * GetAllProductList APIで取得したJSONを返す
     * GetAllProductList APIを実行するのではなく，ファイルにIO処理を行うので，非同期処理（別スレッド処理）で呼んでください
     * @param context
     * @return String
     */
    public String getStringAllProductList(Context context) {

        String allProductList = null;

        InputStream inputStream = null;

        // ファイルからデータを取り出す
        String dataDir = context.getFilesDir().getAbsolutePath();
        File inputFile = new File(dataDir, "/productinfo/productlist.json");
        if (!inputFile.exists()) {
            Log.e(TAG, "product list file nothing");
        } else {

            try {
                inputStream = new FileInputStream(inputFile);
                // readLine strips line breaks, so the lines are joined without them. Valid JSON
                // stays intact because a raw newline can only appear as whitespace between tokens.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer buf = new StringBuffer();
                String str;
                while ((str = reader.readLine()) != null) {
                    buf.append(str);
                }
                allProductList = buf.toString();
            } catch (IOException e) {
                Log.e(TAG, "getAllProductListFile IOException", e);
            } finally {

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "inputStream close IOException", e);
                }
            }
        }

        return allProductList;
    }

    /**
     * GetAllProductListResultModelを返す
     * @param context
     * @return GetAllProductListResultModel
     */
    public GetAllProductListLogic.GetAllProductListResultModel getModelAllProductList(Context context) {
        Log.d(TAG, "getModelAllProductList");

        GetAllProductListLogic.GetAllProductListResultModel getAllProductListModel = null;
    
        // Reads only the local file; unlike getModelAllProductListEx, there is no server fallback
        // here.
        String allProductList = getStringAllProductList(context);

        if (allProductList != null) {
            try {
                Gson gson = new Gson();
                getAllProductListModel = gson.fromJson(allProductList,
                        GetAllProductListLogic.GetAllProductListResultModel.class);

            } catch (JsonSyntaxException e) {
                // A syntax error is logged and null is returned, so callers cannot tell a corrupt
                // file from a missing one.
                Log.d(TAG, "Get json model error", e);
            }
        }

        return getAllProductListModel;

    }

    /**
     * JSONタイプから商品情報だけ返却
     * @param allProductList （ファイルに保存した商品情報含むJSON）
     * @return JSON（productsタグ以下のみ）
     */
    public String getStringAllProduct(JsonNode allProductList) {
        // allProductList must not be null. get returns null when the products field is absent, and
        // that is reported as a null result rather than an exception.
        JsonNode productList = allProductList.get("products");
        
        if (productList == null) {
            Log.e(TAG, "products field is null");
            return null;
            
        } else {
            return jsonNodeToString(productList);

        }

    }
    
    /**
     * JsonNodeからStringに変換
     * @param jsonNode
     * @return 文字列に変換したJSONデータ
     */
    public String jsonNodeToString(JsonNode jsonNode) {
        String jsonData = null;
        ObjectMapper objectMapper = new ObjectMapper();

        try {
            // The tree is converted to plain Java maps, lists and scalars and then serialized
            // back, which yields compact JSON text. For example, a products array node becomes a
            // string starting with '['.
            Object objData = objectMapper.treeToValue(jsonNode, Object.class);
            jsonData = objectMapper.writeValueAsString(objData);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "jsonNodeToString JsonProcessingException", e);
        } catch (IOException e) {
            Log.e(TAG, "jsonNodeToString IOException", e);
        }

        // Null when either conversion step fails.
        return jsonData;
    }
    
    /**
     * JsonNodeで返却するメソッド
     * @param allProductList
     * @return JSON（商品情報含むデータ）
     */
    public JsonNode stringToJsonNode(String allProductList) {
        JsonNode jsonNode = null;

        ObjectMapper mapper = new ObjectMapper();
        try {
            // Returns null if the text cannot be parsed; the catch blocks only log.
            jsonNode = mapper.readTree(allProductList);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "jsonNodeToString JsonProcessingException", e);
        } catch (IOException e) {
            Log.e(TAG, "jsonNodeToString IOException", e);
        }
        
        return jsonNode;
    }

    /**
     * 全商品のデータを返す
     * ファイルが無い場合は，サーバに問い合わせて取得する
     * @param context
     * @param allProductListLogic GetAllProductListLogicのインスタンス
     * @param license ライセンス
     * @return
     */
    public JsonNode getJsonAllProductListEx(Context context, GetAllProductListLogic allProductListLogic, String license) {
        Log.d(TAG, "Start getJsonAllProductListEx");

        // Tries the cached file first. Null means the file is absent or could not be read or
        // parsed.
        JsonNode allProductList = getJsonAllProductList(context);

        if (allProductList == null) {
            Log.d(TAG, "all product list file is not exist");

            // Serverに問い合わせる
            if (noFileGetAllProductList(context, allProductListLogic, license)) {
                // The file is read again only after noFileGetAllProductList reports success. If
                // the file existed but could not be parsed, that call returns true without
                // downloading, and this second read returns null again.
                allProductList = getJsonAllProductList(context);
            }
        }

        Log.d(TAG, "End getJsonAllProductListEx");
        return allProductList;

    }

    /**
     * 全商品のデータを返す
     * ファイルが無い場合は，サーバに問い合わせて取得する
     * @param context
     * @param allProductListLogic GetAllProductListLogicのインスタンス
     * @param license ライセンス
     * @return String
     */
    public String getStringAllProductListEx(Context context, GetAllProductListLogic allProductListLogic, String license) {
        Log.d(TAG, "Start getStringAllProductListEx");
        String allProductList = getStringAllProductList(context);

        if (allProductList == null) {
            Log.d(TAG, "all product list file is not exist");

            // Serverに問い合わせる
            if (noFileGetAllProductList(context, allProductListLogic, license)) {
                // Same second read as in getJsonAllProductListEx, with the same outcome when an
                // existing file cannot be read.
                allProductList = getStringAllProductList(context);
            }
        }

        Log.d(TAG, "End getStringAllProductListEx");
        return allProductList;
    }

    /**
     * 全商品のデータを返す
     * ファイルが無い場合は，サーバに問い合わせて取得する
     * @param context
     * @param allProductListLogic GetAllProductListLogicのインスタンス
     * @param license ライセンス
     * @return GetAllProductListResultModel
     */
    public GetAllProductListLogic.GetAllProductListResultModel getModelAllProductListEx(Context context,GetAllProductListLogic allProductListLogic, String license) {
        Log.d(TAG, "Start getModelAllProductListEx");
        GetAllProductListLogic.GetAllProductListResultModel getAllProductListModel = null;

        // Uses the server-backed string read, so the model reflects a freshly saved list when the
        // file was absent.
        String allProductList = getStringAllProductListEx(context, allProductListLogic, license);

        try {
            // When the string is null, Gson returns null instead of throwing, so the model stays
            // null.
            Gson gson = new Gson();
            getAllProductListModel = gson.fromJson(allProductList,
                    GetAllProductListLogic.GetAllProductListResultModel.class);

        } catch (JsonSyntaxException e) {
            Log.d(TAG, "Get json model error", e);
        }

        Log.d(TAG, "End getModelAllProductListEx");
        return getAllProductListModel;
    }

    /**
     * サーバに問い合わせて製品リストファイルを作成する
     * @param context
     * @param allProductListLogic GetAllProductListLogicのインスタンス
     * @param license ライセンス
     * @return サーバに問い合わせて製品リストファイルを作成成功の場合，true。それ以外の場合，false
     */
    public boolean noFileGetAllProductList(Context context, GetAllProductListLogic allProductListLogic, String license) {
        boolean retValue = false;

        // ファイルからデータを取り出す
        String dataDir = context.getFilesDir().getAbsolutePath();
        File inputFile = new File(dataDir, "/productinfo/productlist.json");

        // The server is contacted only when the file is absent. An existing file counts as success
        // even if its contents cannot be read.
        if (!inputFile.exists()) {
            // Serverに問い合わせる
            GetAllProductListLogic.GetAllProductListResultModel getAllProductListResultModel = 
                    allProductListLogic.doGetAllProductListAndSave(license);

            // Only an OK result code gives true; callers re-read the file after a true result.
            if (getAllProductListResultModel.getEnumResultCode() == GetAllProductListLogic.GetAllProductListResultCode.OK) {
                retValue = true;
            }

        } else {
            Log.d(TAG, "all product list file exists");
            retValue = true;
        }
        return retValue;
    }

    /**
     * 全商品情報取得のリターンコードを取得する
     * @param allProductList
     * @return リターンコード
     */
    public String getResultCode(JsonNode allProductList) {
        JsonNode resultCode = allProductList.get("result_code");

        if (resultCode == null) {
            return null;
        } else {
            // getTextValue returns null when result_code is not a JSON string, such as a number. A
            // null result therefore covers both a missing field and a non-text field.
            return resultCode.getTextValue();
        }

    }

    /**
     * 商品リストからpackage nameに一致するserialHeadを返す
     * @param context
     * @param packageName パッケージ名
     * @return 商品リストからpackage nameに一致するserialHead
     */
    public String getSerialHeadFromPackageName(Context context, String packageName) {
        Log.d(TAG, "Start getSerialHeadFromPackageName");
        // An empty string, not null, signals no match, an empty packageName, or no readable
        // product list.
        String serialHead = "";

        if (!TextUtils.isEmpty(packageName)) {

            // Reads only the cached file; no server request is made here.
            GetAllProductListLogic.GetAllProductListResultModel getAllProductListResultModel = getModelAllProductList(context);
            if (getAllProductListResultModel != null) {
                // ダウンロード可能な製品情報のリストを取得する
                List<HodaiProduct> productList = getAllProductListResultModel.getProducts();
                for (HodaiProduct product: productList) {
                    if (product.getPackagename().equals(packageName)) {
                        // package nameが ホーダイ配信リストにある
                        Log.d(TAG, "Match package name");
                        serialHead = product.getSerialhead();
                        // The first product whose package name matches wins; any later duplicates
                        // are ignored.
                        break;
                    }
                }
            }

        }

        Log.d(TAG, String.format("serialHead: %s", serialHead));
        Log.d(TAG, "End getSerialHeadFromPackageName");
        return serialHead;
    }

}
