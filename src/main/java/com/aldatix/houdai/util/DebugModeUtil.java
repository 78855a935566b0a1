/*
 * Reports whether the running app is marked debuggable by reading its ApplicationInfo flags.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * @file   DebugModeUtil.java
 * @brief  デバッグモードか判定するためのクラス
 */
public class DebugModeUtil {
    private static final String TAG = DebugModeUtil.class.getName();

    /**
     * デバッグモードか判定する
     * @param context
     * @return デバッグモードの場合，true。それ以外は，false。
     */
    public static boolean isDebugMode(Context context) {
        Log.d(TAG, "Start isDebugMode");
        boolean debugMode = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            // FLAG_DEBUGGABLE is the bit with value 2, so masking leaves 2 when the app is
            // debuggable and 0 otherwise.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 2) {
                debugMode = true;
            } else {
                debugMode = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the result stays false.
            Log.e(TAG, "Error isDebugMode", e);
        }

        Log.d(TAG, String.format("Is DebugMode? : %s", Boolean.toString(debugMode)));
        Log.d(TAG, "End isDebugMode");

        return debugMode;
    }
}
