/*
 * Encrypts and decrypts strings with AES under a per-installation key stored Base64-encoded in a
 * private SharedPreferences file. The constructor loads the key, or generates and saves one on
 * first run, into a static field. Every instance therefore shares the key from the latest
 * construction, and one must be constructed before encryptString or decryptString is called. Both
 * methods return null for empty input or any failure; ciphertext and key text use unpadded,
 * unwrapped Base64.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * クラス名　：　SecureManager<br>
 * 説明　　　：　local暗号化クラス<br>
 *
 */
public class SecureManager {

    /** ログタグ */
    private static final String TAG = SecureManager.class.getName();

    /**
     * Static, so it is shared by all instances and replaced each time the constructor runs.
     */
    private static byte[] secureKey;

    /**
     * Tried first; key generation falls back to 192 and then 128 bits.
     */
    private static final int KEY_SIZE = 256;

    private static final String prefName = "J928YUPHsE";

    private static final String prefKey = "SFovk";

    /**
     * Provider name passed to Cipher.getInstance. If it is not available, getInstance throws and
     * the methods return null.
     */
    private static final String PROVIDER = "BC";

    /**
     * The transformation is only "AES", so mode and padding are the provider's defaults.
     * Encryption and decryption must therefore use the same provider.
     */
    private static final String AES_KEY_ALG = "AES";

    /** コンストラクタ */
    public SecureManager(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            String keyStr = pref.getString(prefKey, null);
            // Null only when no key has been saved yet, as on first run or after the preferences
            // are cleared.
            if (keyStr == null) {
                // アプリ内Prefにキーが存在しない時
                // キー生成
                keyStr = generateAesKeyValue();
                // Prefに保存
                pref.edit().putString(prefKey, keyStr).commit();
            }
            // The decoded key is 32, 24 or 16 bytes, depending on which size succeeded when it was
            // generated.
            secureKey = decode(keyStr);
        } catch (Exception e) {
            Log.e(TAG, "Failed get secure key", e);
            // Any failure, including a stored key that is not valid Base64, is raised as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * メソッド名　：　generateAesKeyValue<br>
     * 説明　　　：　AESキー生成メソッド<br>
     * @throws NoSuchAlgorithmException
     * @return String Base64エンコードしたキー
     */
    private static String generateAesKeyValue() throws NoSuchAlgorithmException {
        SecureRandom random = new SecureRandom();
        KeyGenerator generate = KeyGenerator.getInstance(AES_KEY_ALG);
        try {
            generate.init(KEY_SIZE, random);
        } catch (Exception e) {
            // 暗号化強度が制限されている時下記の力でキー生成
            try {
                generate.init(192, random);
            } catch (Exception e2) {
                generate.init(128, random);
            }
        }

        // getEncoded returns the raw key bytes. For 256 bits that is 32 bytes, which encodes to 43
        // Base64 characters without padding.
        SecretKey key = generate.generateKey();
        return encode(key.getEncoded());
    }

    /**
     * メソッド名　：　encode<br>
     * 説明　　　：　Base64でエンコードする<br>
     * @param plain
     * @return String
     */
    private static String encode(byte[] plain) {
        // NO_PADDING drops the trailing "=", and NO_WRAP keeps the text on one line. For example,
        // 16 bytes gives 22 characters instead of 24. decode must use the same flags.
        return Base64.encodeToString(plain, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * メソッド名　：　decode<br>
     * 説明　　　：　Base64でデコードする<br>
     * @param cipher
     * @return byte[]
     */
    private static byte[] decode(String cipher) {
        return Base64.decode(cipher, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * メソッド名　：　encryptString<br>
     * 説明　　　：　AESによる文字列暗号化処理<br>
     * @param secretValue
     * @return String
     */
    public String encryptString(String secretValue) {
        String result = null;
        // Null or empty input returns null, not an empty string.
        if (!TextUtils.isEmpty(secretValue)) {
            try {
                Cipher cipher = Cipher.getInstance(AES_KEY_ALG, PROVIDER);
                SecretKeySpec spec = new SecretKeySpec(secureKey, AES_KEY_ALG);
                cipher.init(Cipher.ENCRYPT_MODE, spec);
                // The plaintext is encrypted as UTF-8 bytes, and the ciphertext is returned as
                // Base64.
                byte[] resultBytes = cipher.doFinal(secretValue.getBytes("UTF-8"));
                result = encode(resultBytes);
            } catch (Exception e) {
                // 暗号化に失敗しました。
                Log.e(TAG, "Failed encryptString", e);
            }
        }
        return result;
    }

    /**
     * メソッド名　：　decryptString<br>
     * 説明　　　：　AESによる暗号からの文字変換復号化処理<br>
     * @param secretValue
     * @return String
     */
    public String decryptString(String secretValue) {
        String result = null;
        if (!TextUtils.isEmpty(secretValue)) {
            try {
                Cipher cipher = Cipher.getInstance(AES_KEY_ALG, PROVIDER);
                SecretKeySpec spec = new SecretKeySpec(secureKey, AES_KEY_ALG);
                cipher.init(Cipher.DECRYPT_MODE, spec);
                // Text encrypted under another key, or altered text, usually makes doFinal throw,
                // which is logged and returns null.
                result = new String(cipher.doFinal(decode(secretValue)), "UTF-8");
            } catch (Exception e) {
                // 復号化に失敗しました。
                Log.e(TAG, "Failed decryptString", e);
            }
        }
        return result;
    }
}
