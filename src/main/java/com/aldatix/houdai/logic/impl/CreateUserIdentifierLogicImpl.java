/*
 * Derives an encrypted user identifier from the package name and the master serial stored in the
 * "SHODAI" preferences, the same key that ExistUserAuthSequenceLogicImpl writes. The string
 * "packageName/masterSerial" is AES-encrypted with a fixed key and Base64-encoded. With no stored
 * serial the empty string comes back, and on any encryption failure null does.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.aldatix.houdai.logic.CreateUserIdentifierLogic;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CreateUserIdentifierLogicImpl implements CreateUserIdentifierLogic {
    private static final String TAG = CreateUserIdentifierLogicImpl.class.getName();
    private static final String KEY = "PLACEHOLDER_AES_KEY_0123456789AB";
    private static final String AES = "AES";
    private static final String AES_PADDING = "AES/ECB/PKCS5Padding";
    private static final String PROVIDER = "BC";

    @Override
    public String CreateUserID(Context context, String packageName) {
        Log.d(TAG, "Start CreateUserID");
        String userIdentifier = null;
        // アプリ共通データ領域取得
        final SharedPreferences prefs = context.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
        // master_serial取得
        String master_serial = prefs.getString("masterserial", "");
        if (master_serial.isEmpty()) {
            // no master serial: the empty string is returned
            Log.d(TAG, "master serial is empty.");
            Log.d(TAG, "End CreateUserID");
            userIdentifier = master_serial;
        } else {
            // For example, package "com.example.app" and serial "M123" give the plaintext
            // "com.example.app/M123".
            String value = packageName.concat("/");
            value = value.concat(master_serial);
            try {
                // 固定シークレットキーと固定アルゴリズムでSecretKeySpecを作成
                SecretKeySpec key = new SecretKeySpec(KEY.getBytes("UTF-8"), AES);
                // ECB mode with PKCS5 padding from the "BC" provider uses no IV, so the same input
                // and key always give the same identifier.
                Cipher cipher = Cipher.getInstance(AES_PADDING, PROVIDER);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                byte[] encMessage = cipher.doFinal(value.getBytes("UTF-8"));
                // NO_PADDING drops trailing '=' characters, and NO_WRAP keeps the result on one
                // line.
                userIdentifier = Base64.encodeToString(encMessage, Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (Exception e) {
                Log.e(TAG, "getUserId exception", e);
            }
            Log.d(TAG, "End CreateUserID");
        }
        return userIdentifier;
    }
}
