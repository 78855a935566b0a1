/*
 * Normalizes a serial number into a 5-16 grouping. Hyphens and spaces are removed, and the
 * remaining text must be exactly 21 characters long. The result is the first five characters, a
 * hyphen, then the remaining sixteen, all upper-cased. Null, empty or wrong-length input returns
 * null.
 */
package com.aldatix.houdai.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * クラス名　：　HodaiSerialUtil<br>
 * 説明　　　：　シリアル処理クラス<br>
 *
 */
public class HodaiSerialUtil {

    /** ログタグ */
    private static final String TAG = HodaiSerialUtil.class.getName();

    /**
     * メソッド名　：　formingSerial<br>
     * 説明　　　：　シリアルフォーマット指定処理<br>
     * @param inputSerial 変換するシリアル
     * @return String 変換されたシリアル
     */
    public static String formingSerial(String inputSerial) {
        Log.d(TAG, "Start formingSerial");
        String formingSerial = null;

        // 入力シリアルのnullチェック
        if (TextUtils.isEmpty(inputSerial) == true) {
            // Null or ""
            Log.d(TAG, "Input serial is empty");
            // Returns null here, not an empty string, so callers must check for null.
            return formingSerial;
        }

        // "-"とスペースを消す
        String serial = inputSerial.replace("-", "").replace(" ", "");
        // 不正なシリアル値（約束は21ケタ）
        if (serial.length() != 21) {
            // Length is checked after stripping, so other whitespace such as tabs still counts
            // toward the 21.
            Log.d(TAG, "Input serial length is not 21");
            return formingSerial;
        }

        // シリアル 5-16の形式へ変換
        String serial19 = serial.substring(0, 5);
        // Example: "abcde-0123 4567 89ab cdef" strips to 5 + 16 characters and becomes
        // "ABCDE-0123456789ABCDEF". Only letters change case.
        String serial2 = serial.substring(5, 21);
        String combineSerial = serial19 + "-" + serial2;
        formingSerial = combineSerial.toUpperCase();

        Log.d(TAG, String.format("Forming serial is %s", formingSerial));
        Log.d(TAG, "End formingSerial");
        return formingSerial;
    }
}
