/*
 * Looks up a string resource by ID through a Resources object taken once from the application
 * context when the class loads. When arguments are passed they are substituted into the resource
 * text. A missing ID is logged and returns an empty string instead of throwing.
 */
package com.aldatix.houdai.util;

import android.content.res.Resources;
import android.util.Log;

import com.aldatix.houdai.MHApp;

/**
 * クラス名　：　HodaiResourceUtil<br>
 * 説明　　　：　リソース処理クラス<br>
 *
 */
public class HodaiResourceUtil {

    /** ログタグ */
    private static final String TAG = HodaiResourceUtil.class.getName();

    /** リソース */
    private static final Resources resouces = MHApp.getAppContext().getResources();

    /**
     * メソッド名　：　getResourceStrByID<br>
     * 説明　　　：　IDからリソースおを取得するメソット<br>
     * @param rId ID
     * @param args args.length > 0 時フォーマットする。
     * @return String
     */
    public static String getResourceStrByID(int rId, Object... args) {
        Log.d(TAG, "Start getResourceStrByID");
        String strResult = "";

        try {
            // フォーマットが必要
            if (args.length > 0) {
                // The arguments fill format specifiers in the resource text. For example, "%1$d
                // items" with 3 becomes "3 items".
                strResult = resouces.getString(rId, args);
            } else {
                strResult = resouces.getString(rId);
            }

        } catch ( Resources.NotFoundException e ) {
            // リソース取得失敗
            Log.d(TAG, "Get resource string error", e);
            // Callers cannot tell a missing resource from a resource whose text is empty.
            strResult = "";
        }

        Log.d(TAG, String.format("Get string: %s", strResult));
        Log.d(TAG, "End getResourceStrByID");
        return strResult;
    }
}
