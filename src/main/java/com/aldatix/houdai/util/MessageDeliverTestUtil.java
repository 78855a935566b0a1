/*
 * Reads development message XML files from a messageDeliver folder under the app's external files
 * directory. launch.xml is used for app start and notify.xml for push start. Both public methods
 * delegate to getLocalData. It creates the folder on first use and returns the file text, or an
 * empty string when the file is missing or cannot be read.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * クラス名　：　MessageDeliverTestUtil<br>
 * 説明　　　：　launch.xmlを取得処理<br>
 *
 */
public class MessageDeliverTestUtil {

    /** ログタグ */
    private static final String TAG = MessageDeliverTestUtil.class
            .getName();


 // =========================================== メッセージ配信用開発URL解析関連フィールド =============================
    /**メッセージ配信テスト用のフォルダ*/
    private static final String MESSAGE_TEST_DIRECTORY = "messageDeliver";

    /**メッセージ配信アプリ起動テスト用のlaunch.xml*/
    private static final String MESSAGE_TEST_FILE = "launch.xml";

    /**メッセージ配信プッシュ起動テスト用のnotify.xml*/
    private static final String MESSAGE_TEST_NOTIFY_FILE = "notify.xml";

// =========================================== メッセージ配信用開発URL解析関連フィールド =============================

    /**
     * メソッド名　：　getLocalData<br>
     * 説明　　　：　指定フォルダから指定fileを取得メソッド<br>
     * @param context アプリケーションContext
     * @param file 指定file
     * @return String
     */
    private static String getLocalData(Context context, String file) {
        Log.d(TAG, "START getLocalData");
        String xml = "";
        File rootDir = context.getExternalFilesDir(null);
        File messageTestDir = new File(rootDir, MESSAGE_TEST_DIRECTORY);
        // IF：フォルダが存在しない
        if (!messageTestDir.exists()) {
            // ディレクトリを作成
            Log.d(TAG, "Create message test directory");
            // The mkdirs result is not checked. If creation fails, the exists check below finds no
            // file and an empty string is returned.
            messageTestDir.mkdirs();
        }

        File messageTestFile = new File(messageTestDir, file);

        // IF：テストデータが存在しない
        if (!messageTestFile.exists()) {
            Log.d(TAG, String.format("Not exist message test file %s", file));
            // A missing file returns the same empty string as a read failure, so callers cannot
            // tell the two apart.
            return "";
        }
        BufferedReader br = null;
        try {
            // 1.FileInputStream を生成
            FileInputStream fis = new FileInputStream(messageTestFile);
            // 2.InputStreamReader を生成
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            // 3.BufferedReader を生成
            br = new BufferedReader(isr);

            // br.readLine()で読み取り。読み取れる行がなくなるまで繰り返す。
            StringBuffer strBuff = new StringBuffer();
            String str;
            // readLine strips line terminators, so lines are joined without newlines. For example,
            // "<a>" then "<b/>" becomes "<a><b/>". Spaces inside lines are kept.
            while ((str = br.readLine()) != null) {
                strBuff.append(str);
            }
            // xml is assigned only after the whole file is read, so an error partway through still
            // returns an empty string.
            xml = strBuff.toString();
        } catch (FileNotFoundException e) {
            // XMLの読み込みに失敗しました。
            Log.e(TAG, "Error getLocalMessageXml", e);
        } catch (UnsupportedEncodingException e) {
            // XMLの読み込みに失敗しました。
            Log.e(TAG, "Error getLocalMessageXml", e);
        } catch (IOException e) {
            // XMLの読み込みに失敗しました。
            Log.e(TAG, "Error getLocalMessageXml", e);
        } finally {
            // 最後に、BufferedReader を閉じます。
            if (br != null) {
                try {
                    // Closing the BufferedReader also closes the wrapped reader and file stream.
                    br.close();
                } catch (IOException e) {
                    // XMLの読み込みに失敗しました。
                    Log.e(TAG, "Error getLocalMessageXml", e);
                }
            }
        }
        Log.d(TAG, "END getLocalData");
        return xml;
    }

    /**
     * メソッド名　：　getLocalMessageXml<br>
     * 説明　　　：　アプリ起動時開発 用の処理<br>
     * @param con アプリケーションContext
     * @return String XML
     */
    public static String getLocalMessageXml(Context con) {
        Log.d(TAG, "Start getLocalMessageXml");

        // launch.xmlを取得
        return getLocalData(con, MESSAGE_TEST_FILE);

    }

    /**
     * メソッド名　：　getLocalNotifyMessageXml<br>
     * 説明　　　：　プッシュ起動時の開発用処理<br>
     * @param con アプリケーションContext
     * @return String XML
     */
    public static String getLocalNotifyMessageXml(Context con) {
        Log.d(TAG, "START getLocalNotifyMessageXml");

        // Unlike getLocalMessageXml, this reads notify.xml.
        return getLocalData(con, MESSAGE_TEST_NOTIFY_FILE);

    }

}
