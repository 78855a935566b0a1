/*
 * Turns a possibly null string into one that is never null: null becomes the empty string, and any
 * other value, including an empty string, is returned unchanged.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.util.Log;

public class HdTextUtils {

	private static final String TAG = HdTextUtils.class.getName();

	/**
	 * @param string:文字列
	 * @return 非null保証文字列
	 */
	public static String convertNullToEmptyStr(String string) {

		Log.d(TAG, "Start convertNullToEmptyStr");

		String strResult = string;
		if (null == string) {
			strResult = "";
		}
		Log.d(TAG, String.format("Result String: %s", strResult));

		Log.d(TAG, "End convertNullToEmptyStr");
		return strResult;
	}
}
