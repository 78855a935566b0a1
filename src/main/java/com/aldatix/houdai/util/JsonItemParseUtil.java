/*
 * Converts Jackson JsonNode responses into plain result holders. parseSingleData reads
 * result_code, result and signature from one response. parseMultiData also reads
 * continuation_token and last_order_id, and builds one ParseItemData for each element under list.
 * getResult and getSignature are shared by both paths and return empty strings when their field is
 * absent. The holder classes are inner, non-static classes, so creating one requires an instance
 * of this class.
 */
package com.aldatix.houdai.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

/**
 * クラス名　：　JsonItemParseUtil<br>
 * 説明　　　：　Json解析クラス<br>
 *
 */
public class JsonItemParseUtil {

    /** ログタグ */
    private static final String TAG = JsonItemParseUtil.class.getName();

    /**
     * クラス名　：　ParseItemData<br>
     * 説明　　　：　返回り内容クラス<br>
     *
     */
    public class ParseItemData {
        /**
         * Both fields stay empty when the response has no result or signature field.
         */
        public String resultData = "";
        public String signature = "";
    }

    /**
     * クラス名　：　SingleParseItemData<br>
     * 説明　　　：　単独の返回り内容を含む結果クラス<br>
     *
     */
    public class SingleParseItemData {
        /**
         * ERR_UNKNOWN remains when the response carries no result_code.
         */
        public String resultCode = "ERR_UNKNOWN";
        public ParseItemData parseItemData = null;
    }

    /**
     * クラス名　：　MultiParseItemData<br>
     * 説明　　　：　参照系で使う結果クラス<br>
     *
     */
    public class MultiParseItemData {
        public String resultCode = "ERR_UNKNOWN";
        /**
         * Zero and an empty token are the defaults when the response omits these fields.
         */
        public long lastOrderId = 0;
        public String continuationToken = "";
        public ArrayList<ParseItemData> parseItemDataList = null;
    }

    /**
     * メソッド名　：　parseSingleData<br>
     * 説明　　　：　単独の返回り内容を含む結果解析メソッド<br>
     * @param jsonNode Jsonノード
     * @return SingleParseItemData
     */
    public SingleParseItemData parseSingleData(JsonNode jsonNode) {
        Log.d(TAG, "Start parseSingleData");
        SingleParseItemData singleData = new SingleParseItemData();
        ParseItemData itemData = new ParseItemData();

        String resultCode = "ERR_UNKNOWN";
        // findValue returns null when the field is absent, while findPath returns a missing node
        // instead. Both search this node and its descendants, so a nested result_code can be
        // matched. getTextValue gives null for a non-text value, such as a numeric code.
        if (jsonNode.findValue("result_code") != null) {
            JsonNode resultCodeNode = jsonNode.findPath("result_code");
            resultCode = resultCodeNode.getTextValue();
        }

        // Both getters see the whole response, so nested fields with these names are also
        // candidates.
        String result = getResult(jsonNode);

        String signature = getSignature(jsonNode);

        itemData.resultData = result;
        itemData.signature = signature;
        singleData.resultCode = resultCode;
        singleData.parseItemData = itemData;

        Log.d(TAG, "End parseSingleData");
        return singleData;
    }

    /**
     * メソッド名　：　getResult<br>
     * 説明　　　：　結果取得メソッド<br>
     * @param jsonNode Jsonノード
     * @return String
     */
    private String getResult(JsonNode jsonNode) {
        Log.d(TAG, "Start getResult");

        String result = "";
        if (jsonNode.findValue("result") != null) {
            JsonNode resultNode = jsonNode.findPath("result");
            // A JSON null is mapped to an empty string, the same as an absent field.
            if (resultNode.isNull()) {
                // "result"ノードはnull
                result = "";
            } else {
                // toString serializes the node as JSON text, so quotes are kept. For example,
                // "result":"abc" yields "\"abc\"", and an object yields its JSON form.
                result = resultNode.toString();
            }
        }

        Log.d(TAG, "End getResult");
        return result;

    }

    /**
     * メソッド名　：　getSignature<br>
     * 説明　　　：　署名取得メソッド<br>
     * @param jsonNode Jsonノード
     * @return String
     */
    private String getSignature(JsonNode jsonNode) {
        Log.d(TAG, "Start getSignature");
        String signature = "";
        if (jsonNode.findValue("signature") != null) {
            JsonNode resultNode = jsonNode.findPath("signature");
            // As with result_code, a signature that is not a JSON string becomes null.
            signature = resultNode.getTextValue();
        }

        Log.d(TAG, "End getSignature");
        return signature;

    }

    /**
     * メソッド名　：　parseMultiData<br>
     * 説明　　　：　参照系解析メソッド<br>
     * @param jsonNode Jsonノード
     * @return MultiParseItemData
     */
    public MultiParseItemData parseMultiData(JsonNode jsonNode) {
        Log.d(TAG, "Start parseMultiData");

        Iterator<JsonNode> iterator;
        MultiParseItemData multiData = new MultiParseItemData();
        ArrayList<ParseItemData> itemDataList = new ArrayList<ParseItemData>();

        String resultCode = "ERR_UNKNOWN";
        long lastOrderId = 0;
        String continuationToken = "";
        if (jsonNode.findValue("result_code") != null) {
            JsonNode resultCodeNode = jsonNode.findPath("result_code");
            resultCode = resultCodeNode.getTextValue();
        }
        if (jsonNode.findValue("continuation_token") != null) {
            JsonNode conTokenNode = jsonNode.findPath("continuation_token");
            continuationToken = conTokenNode.getTextValue();
        }
        if (jsonNode.findValue("last_order_id") != null) {
            JsonNode lastOrderIdNode = jsonNode.findPath("last_order_id");
            // getLongValue returns 0 for a value that is not numeric, which matches the default.
            lastOrderId = lastOrderIdNode.getLongValue();
        }

        if (jsonNode.findValue("list") != null) {
            // getElements walks the array items. Each item's result and signature are then
            // searched only within that item.
            JsonNode listNode = jsonNode.findValue("list");
            iterator = listNode.getElements();
            while (iterator.hasNext()) {
                JsonNode itemNode = iterator.next();
                ParseItemData itemData = new ParseItemData();
                String result = getResult(itemNode);
                String signature = getSignature(itemNode);
                itemData.resultData = result;
                itemData.signature = signature;
                itemDataList.add(itemData);
            }
        }
        multiData.resultCode = resultCode;
        multiData.continuationToken = continuationToken;
        multiData.lastOrderId = lastOrderId;
        // The list is never null after parsing; it is empty when list is absent or has no
        // elements.
        multiData.parseItemDataList = itemDataList;

        Log.d(TAG, "End parseMultiData");
        return multiData;
    }
}
