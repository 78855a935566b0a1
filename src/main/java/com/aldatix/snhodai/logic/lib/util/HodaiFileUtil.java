/*
 * Checks for and prepares files and directories, either at a given path or relative to the app's
 * private files directory from Context.getFilesDir(). Both existence checks funnel into
 * isFileExist(File). The preparation path goes through readyFileDirectory, which creates missing
 * directories and then, through readyFile, an empty file inside them when a name is given.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * ファイル関連ユーティリティです。
 */
public class HodaiFileUtil {

    private static final String TAG = HodaiFileUtil.class.getName();

    /**
     * ファイルの有無を判断します。
     */
    public static boolean isFileExistSystemFile(Context context, String filePath) {

        Log.d(TAG, "Start isFileSystemFile");

        File appFile = context.getFilesDir();
        // filePath is resolved under the files directory, so a name such as "data/a.txt" is looked
        // up inside it.
        File fullFile = new File(appFile, filePath);
        boolean result = isFileExist(fullFile);

        Log.d(TAG, String.format("Result: %s", (result) ? "true" : "false"));
        Log.d(TAG, "End isFileSystemFile");

        return result;
    }

    public static boolean isFileExist(String filePath) {

        Log.d(TAG, "Start isFile");

        File checkFile = new File(filePath);
        boolean result = isFileExist(checkFile);

        Log.d(TAG, String.format("Result: %s", (result) ? "true" : "false"));
        Log.d(TAG, "End isFile");

        return result;
    }

    public static boolean isFileExist(File checkFile) {

        Log.d(TAG, "Start isFile");

        boolean result = false;
        // A directory at the path exists but is not a file, so it yields false.
        if (checkFile.exists() && checkFile.isFile()) {
            result = true;
        }

        Log.d(TAG, String.format("Result: %s", (result) ? "true" : "false"));
        Log.d(TAG, "End isFile");

        return result;
    }

    /**
     * アプリのfilesディレクトリ下のファイルを取得します。
     */
    public static File readyFileDirectorySystemFile(Context context, String filePath, String insideFileName) throws IOException {

        Log.d(TAG, "Start getFileSystemFile");

        File appFile = context.getFilesDir();
        File fullFile = new File(appFile, filePath);
        File resultFile = readyFileDirectory(fullFile.getAbsolutePath(), insideFileName);

        Log.d(TAG, "End getFileSystemFile");
        return resultFile;
    }

    /**
     * ディレクトリパスからFile型を取得します。
     * 存在しない場合は作成します。
     *
     * @param filePath       ディレクトリまでのパス
     * @param insideFileName 作成するファイル名
     * @return File型
     */
    public static File readyFileDirectory(String filePath, String insideFileName) throws IOException {

        Log.d(TAG, "Start getFile");

        File resultFile = null;

        // ファイルがなければ作って返す
        File dirFile = new File(filePath);
        // When mkdirs fails, the method returns null rather than throwing, so callers must check
        // the result.
        if (!dirFile.exists()) {
            if (dirFile.mkdirs()) {
                // A null or empty insideFileName means the directory itself is wanted, so the
                // directory File is returned without creating anything inside it.
                if (!TextUtils.isEmpty(insideFileName)) {
                    resultFile = readyFile(dirFile, insideFileName);
                } else {
                    resultFile = dirFile;
                }
            }
        } else {
            if (!TextUtils.isEmpty(insideFileName)) {
                resultFile = readyFile(dirFile, insideFileName);
            } else {
                resultFile = dirFile;
            }
        }

        Log.d(TAG, "End getFile");
        return resultFile;
    }

    /**
     * dirfileに対しinsideFileNameという名前のファイルを取得します。
     * 存在しない場合は作成します。
     *
     * @param dirFile        生成したいファイルのあるディレクトリへのFile型
     * @param insideFileName 作成するファイル名
     */
    private static File readyFile(File dirFile, String insideFileName) throws IOException {

        File file = new File(dirFile, insideFileName);
        // An existing file is reused as is, with its content kept. An IOException from
        // createNewFile propagates to the caller through readyFileDirectory.
        if (!file.exists()) {
            file.createNewFile();
        }

        return file;
    }

}
