/*
 * Moves the current authlog file into a temp folder under a timestamped name, then uploads every
 * file in that folder with one request per file. uploadLogServer calls doUpload under
 * MHApp.updateLogLockObject, and readySendFile renames the live log under MHApp.logFileLockObject.
 * sendSequence reads each temp file as UTF-8, and sendLogData posts it through
 * LogServerUploadLogic. A file is deleted when it is empty or when the upload reports OK. Failed
 * uploads stay in the temp folder and are sent again on a later run that manages to rename a new
 * log.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.logic.LogServerUploadLogic;
import com.aldatix.houdai.logic.LogServerUploadSequenceLogic;
import com.aldatix.snhodai.logic.lib.util.HodaiFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogServerUploadSequenceLogicImpl implements LogServerUploadSequenceLogic
{
    /** デバックタグ */
    private static final String TAG = LogServerUploadSequenceLogicImpl.class.getName();
    /** 一時ファイル日付フォーマット */
    private static final String TEMP_DATE_FORMAT = "yyyyMMddHHmmss";
    /** 一時ファイル格納フォルダー */
    private static final String TEMP_FILE_DIRECTORY = "temp";

    /** コンテキスト */
    private Context mContext;
    /** 履歴送信ロジック */
    @Inject
    private LogServerUploadLogic logServerUploadLogic;

    /**
     * コンストラクター。
     *
     * @param context
     *            コンテキスト
     */
    @Inject
    public LogServerUploadSequenceLogicImpl(Context context)
    {
        mContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uploadLogServer()
    {
        Log.d(TAG, "Start uploadLogServer");
        try
        {
            // IOExceptions from preparing the temp file end the run here. Failures for single
            // files are caught inside doUpload instead.
            doUpload();
        }
        catch (IOException e)
        {
            Log.d(TAG, "IOException", e);
        }
        Log.d(TAG, "End uploadLogServer");
    }

    /**
     * ログ送信処理
     *
     * @throws IOException
     *             ファイル操作時の例外
     */
    private void doUpload() throws IOException
    {
        // 多重実行防止
        synchronized (MHApp.updateLogLockObject)
        {
            Log.d(TAG, "Start doUpload");
            // 送信ファイル準備 予め一時ファイルにRENAMEする
            File hodaiLogFile = readySendFile();
            // Null means no log was renamed on this run, because there was no log folder or the
            // rename failed. Temp files left from earlier runs are then not sent either.
            if (hodaiLogFile == null)
            {
                Log.d(TAG, "hodaiLogFile is null");
            }
            else
            {
                // 一時ログフォルダーを取得する
                File logTempFile = hodaiLogFile.getParentFile();
                if (logTempFile != null)
                {
                    // ログ一覧分、ログ送信
                    File[] logFiles = logTempFile.listFiles();
                    if (logFiles != null)
                    {
                        // The loop covers the whole temp folder, not just the file renamed now, so
                        // files left by earlier failed uploads are retried.
                        for (File logFile : logFiles)
                        {
                            Log.d(TAG, String.format("Send log date: %s", logFile.getAbsoluteFile()));
                            try
                            {
                                // The per-file catch keeps one unreadable file from stopping the
                                // rest from being sent.
                                sendSequence(logFile);
                            }
                            catch (IOException e)
                            {
                                Log.d(TAG, "senSequence IOException", e);
                            }
                        }
                    }
                }
                Log.d(TAG, "End doUpload");
            }
        }
    }

    /**
     * 送信シーケンス
     *
     * @throws IOException
     *             ファイル操作時の例外
     */
    private void sendSequence(File hodaiLogFile) throws IOException
    {
        Log.d(TAG, "Start sendSequence");
        // ファイルが存在している場合のみ送信
        if (hodaiLogFile.exists())
        {
            // 現在登録されているデータ履歴を読み込む
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(hodaiLogFile),
                    "UTF-8"));
            // 読み込みデータ格納
            StringBuffer stringBuffer = new StringBuffer();
            // The reader is closed in finally even when a read fails, and the exception still
            // reaches the caller.
            try
            {
                // ファイル終了までループ
                while (true)
                {
                    // 文字読み出し
                    int c = bufferedReader.read();
                    // 読み込み終了時に抜ける
                    if (c == -1)
                    {
                        break;
                    }
                    // 文字を結合していく
                    stringBuffer.append((char) c);
                }
            }
            finally
            {
                bufferedReader.close();
            }

            // 文字列に変換
            String logData = stringBuffer.toString();
            // An empty file has nothing to send and is deleted at once.
            if (!TextUtils.isEmpty(logData))
            {
                Log.d(TAG, String.format("doLogServerUpload : %s", logData));
                sendLogData(hodaiLogFile, logData);
            }
            // ログ履歴が存在しない場合は次の処理を行う
            else
            {
                Log.d(TAG, "Log data is empty");
                // 一時ファイルを削除
                hodaiLogFile.delete();
            }
        }
        Log.d(TAG, "End sendSequence");
    }

    /**
     * 送信履歴ファイルを準備
     *
     * @return 送信履歴ファイル
     */
    private File readySendFile() throws IOException
    {
        // 多重実行防止
        synchronized (MHApp.logFileLockObject)
        {
            // This lock is taken while doUpload already holds updateLogLockObject. Any code that
            // takes both locks must take them in the same order, or the two can deadlock.
            Log.d(TAG, "Start readySendFile");
            File hodaiLogTempFile = null;
            // ファイル取得
            File hodaiLogFile = HodaiFileUtil.readyFileDirectorySystemFile(mContext, "logs",
                    "authlog");
            // ログフォルダが存在している場合のみ処理
            File logDir = hodaiLogFile.getParentFile();
            // Without an existing log folder, nothing is renamed and null is returned.
            if (logDir != null && logDir.isDirectory())
            {
                // 現在日付を取得
                Date cur = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TEMP_DATE_FORMAT);
                // The name has one-second resolution (14 digits), so two runs in the same second
                // produce the same name; a numeric suffix is added when that name is taken.
                String tempName = simpleDateFormat.format(cur);
                // 履歴フォルダを取得、存在していない場合は作成する
                File logTempDir = new File(logDir, TEMP_FILE_DIRECTORY);
                // The folder that readyFileDirectory returns replaces the File built above and is
                // used from here on.
                logTempDir = HodaiFileUtil.readyFileDirectory(logTempDir.getAbsolutePath(), null);
                // 送信ファイル名
                String tempFilePath = "/authlog_" + tempName;
                File logTemp = new File(logTempDir, tempFilePath);
                int suffix = 1;
                while (logTemp.exists())
                {
                    // For example, if authlog_<stamp> exists, the loop tries authlog_<stamp>_1,
                    // then _2, and so on until it finds a free name.
                    logTemp = new File(logTempDir, tempFilePath + "_" + suffix++);
                }
                // 現在の履歴ファイルを送信用ファイル名に変更
                if (hodaiLogFile.renameTo(logTemp))
                {
                    // renameTo returns false when the live log is missing or cannot be moved; the
                    // method then returns null.
                    Log.d(TAG, String.format("Rename log file: %s", logTemp.getAbsoluteFile()));
                    hodaiLogTempFile = logTemp;
                }
            }
            Log.d(TAG, "End readySendFile");
            return hodaiLogTempFile;
        }
    }

    /**
     * ログ履歴送信
     *
     * @param hodaiLogFile
     *            送信履歴ファイル
     * @param logData
     *            履歴データ
     */
    private void sendLogData(File hodaiLogFile, String logData)
    {
        // The upload sends the device's Android ID as guid and the fixed value MHOUDAI as sid.
        Log.d(TAG, "Start sendLogData");
        // ログ送信
        LogServerUploadLogic.LogServerUploadResult result = logServerUploadLogic.doLogServerUpload(MHApp.getAndroidId(),
                    "MHOUDAI", logData);
        Log.d(TAG, String.format("Log upload result: %s", result.getEnumResultCode().toString()));

        // 結果OKの場合は、履歴ファイルを削除
        if (result.getEnumResultCode().equals(LogServerUploadLogic.LogServerUploadResultCode.OK))
        {
            Log.d(TAG, "Delete log file");
            // Any result other than OK keeps the temp file for a later run.
            hodaiLogFile.delete();
        }
        Log.d(TAG, "End sendLogData");
    }
}
