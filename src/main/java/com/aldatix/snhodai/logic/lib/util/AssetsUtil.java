/*
 * Reads a whole asset file as UTF-8 text and returns it as one string.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil {

	/** TAG */
	private static final String TAG = AssetsUtil.class.getName();

	public static String getAssetsStr (Context context, String aAssetsFileName)
											throws IOException {
		Log.d(TAG, "Start getAssetsStr");
		BufferedReader reader = null;
		String line;
		String assetsStr;
		StringBuilder builder = new StringBuilder();
		try {
			AssetManager am = context.getResources().getAssets();
			InputStream inputStream = am.open(aAssetsFileName);
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			// readLine drops line endings and none are added back, so a file with "ab" and "cd" on
			// two lines returns "abcd".
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			assetsStr = builder.toString();
		} catch (IOException  e){
			Log.d(TAG, "Assets file not exist", e);
			// Logged, then rethrown to the caller; no partial text is returned.
			throw e;
		} finally {
			// reader is null if open failed; close errors are only logged.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.d(TAG, "Close IOException", e);
				}
			}
		}
		Log.d(TAG, "End getAssetsStr");
		return assetsStr;
	}

}
