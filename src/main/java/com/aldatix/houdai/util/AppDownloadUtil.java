/*
 * Drives app download and install by sending intents to AppDownloadIntentService and
 * AppInstallIntentService, and manages the files those downloads leave on external storage. A
 * product's files live in download/<serialHead> under getExternalFilesDir(null). The self-update
 * or store APK, marked by an empty serialHead, uses mydownload instead. mkFileDirectory creates
 * this layout, and getFileDirectory, isDownloadFile, getFileName and deleteAppFile read it. One
 * download intent is kept per instance so stopDownload can stop the same service that download
 * started.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.aldatix.houdai.activity.NoNetworkActivity;
import com.aldatix.houdai.service.AppDownloadIntentService;
import com.aldatix.houdai.service.AppInstallIntentService;
import com.aldatix.snhodai.logic.lib.util.NetworkCheckUtil;

import java.io.File;

public class AppDownloadUtil {
    private static final String TAG = AppDownloadUtil.class.getName();

    // 引数が無い場合の保存ファイル名
    private static final String SELF_UPDATE_APK_FILE_NAME = "selfupdate.apk";

    private Context mContext = null;
    /**
     * Created once in the constructor and reused. Each download overwrites its extras, and
     * stopDownload stops the service through this same intent.
     */
    private Intent mDownloadServiceIntent = null;
    private SharedPreferences mSharedPreferences = null;

    /**
     * コンストラクタ
     * @param context
     */
    public AppDownloadUtil(Context context) {
        mContext = context;
        // Holds the createshortcut setting read by createShortcut.
        mSharedPreferences = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
        mDownloadServiceIntent = new Intent(mContext, AppDownloadIntentService.class);
    }

    /**
     * APKダウンロード開始処理
     * @param downloadUrl ダウンロードURL
     * @param productName 商品名
     * @param serialHead 製品番号
     * @param notificationId 通知ID
     */
    public void download(String downloadUrl, String productName, String serialHead, int notificationId) {
        NetworkCheckUtil networkCheckUtil = new NetworkCheckUtil(mContext);
        // Without a connection nothing is started; only the no-network screen is shown.
        if (!networkCheckUtil.checkNetwork()) {
            // ネットワークが落ちている
            Log.w(TAG, "network is not connected");

            // ダイアログ表示
            Intent intent = new Intent(mContext, NoNetworkActivity.class);
            mContext.startActivity(intent);

        } else {
            String apkFileName;
            // An empty serialHead marks the self or store update, which is saved under the fixed
            // file name.
            if (TextUtils.isEmpty(serialHead)) {
                // 引数がnullの場合（storeからの場合）
                apkFileName = SELF_UPDATE_APK_FILE_NAME;
            } else {
                // 保存するapkのファイル名を取得する
                int loc = downloadUrl.lastIndexOf("/");
                // Takes the text after the last slash, so a URL ending in /apk/product-1.apk gives
                // product-1.apk. With no slash, lastIndexOf is -1 and the whole URL becomes the
                // name.
                apkFileName = downloadUrl.substring(loc + 1);
            }

            // intentにデータをセット
            mDownloadServiceIntent.putExtra("url", downloadUrl);
            mDownloadServiceIntent.putExtra("name", productName);
            mDownloadServiceIntent.putExtra("serialHead", serialHead);
            mDownloadServiceIntent.putExtra("fileName", apkFileName);
            mDownloadServiceIntent.putExtra("id", notificationId);

            // Extras from an earlier call are overwritten key by key, which is why every key is
            // set on each call.
            mContext.startService(mDownloadServiceIntent);
        }
    }

    /**
     * stroeからのダウンロードの場合は，serialHeadが無いので引数を渡さない
     * @param downloadUrl ダウンロードURL
     */
    public void storeDownload(String downloadUrl) {
        // A null serialHead selects the selfupdate.apk name and the mydownload directory;
        // notification ID 0 is passed.
        download(downloadUrl, null, null, 0);
    }

    /**
     * Appのインストール
     * @param serialHead
     */
    public void appInstall(String serialHead) {
        // The file name must match what download saved. For a self update it is the fixed name;
        // for a product it is the first .apk found in its directory, which is null if none is
        // there yet.
        String apkFileName;
        if (TextUtils.isEmpty(serialHead)) {
            // アプリ自身のアップデートの場合は，ファイル名はデフォルトにする
            apkFileName = SELF_UPDATE_APK_FILE_NAME;
        } else {
            // 商品アプリの場合は，apkファイル名を取得する
            apkFileName = getFileName(serialHead);
        }

        // サービスでインストールする
        Intent installServiceIntent = new Intent(mContext, AppInstallIntentService.class);
        installServiceIntent.putExtra("serialHead", serialHead);
        installServiceIntent.putExtra("fileName", apkFileName);
        mContext.startService(installServiceIntent);
    }

    /**
     * ストアのインストール
     */
    public void storeAppInstall() {
        // serialHeadをnullで送ることでストアのインストールと見なす
        appInstall(null);
    }

    /**
     * アプリの起動
     * @param packageName
     */
    public void appStart(String packageName) {
        Log.d(TAG, String.format("start app packageName: %s", packageName));
        PackageManager pm = mContext.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // Packages that are not installed or have no launcher entry give null and are skipped with
        // a warning.
        if (intent == null) {
            Log.w(TAG, String.format("no launch intent packageName: %s", packageName));
            return;
        }
        mContext.startActivity(intent);

    }

    /**
     * ランチャーにショートカットアイコンを作成する
     * @param packageName
     * @param productName
     */
    public void createShortcut(String packageName, String productName) {
        // The setting defaults to true, so shortcuts are created unless it was turned off.
        boolean createShortcut = mSharedPreferences.getBoolean("createshortcut", true);
        if (createShortcut) {
            // 設定でショートカットフラグがオンの場合
            Log.d(TAG, String.format("%s create short cut", productName));
            ShortcutUtil shortcutUtil = new ShortcutUtil(mContext);
            shortcutUtil.createProductAppShortcut(packageName, productName);
        }
    }

    /**
     * serialHeadに応じたDownloadディレクトリのファイルがダウンロード中なのか否か
     * @param serialHead
     * @return ダウンロード中の場合，true
     * ダウンロード中でない場合または.downloadファイルが存在しない，false
     */
    public boolean isDownloadFile(String serialHead) {
        boolean retValue = false;

        Log.d(TAG, String.format("isDownloadFile serialHead: %s", serialHead));
        File downloadDir = getFileDirectory(serialHead);

        if (downloadDir != null) {
            String[] files = downloadDir.list();
            // Any name ending in download counts as an in-progress temporary file, and finding one
            // returns immediately.
            for (String file: files) {
                // .downloadファイルは一時ファイル
                if (file.endsWith("download")) {
                    return true;
                }
            }

        } else {
            Log.w(TAG, "directory noting");
        }

        return retValue;
    }


    /**
     * serialHeadに応じたDownloadディレクトリのapkファイル名取得
     * @param serialHead
     * @return ファイル名
     * ファイルが存在しない場合，null
     */
    public String getFileName(String serialHead) {
        String apkFileName = null;

        Log.d(TAG, String.format("getFileName serialHead: %s", serialHead));
        File downloadDir = getFileDirectory(serialHead);

        if (downloadDir != null) {
            String[] files = downloadDir.list();
            for (String file: files) {
                // The first name ending in apk is taken. File.list gives no guaranteed order, so
                // with several APKs the choice is not fixed.
                if (file.endsWith("apk")) {
                    // .apkファイルが見つかった場合
                    apkFileName = file;
                    break;
                }
            }

        } else {
            Log.w(TAG, "directory noting");
        }

        return apkFileName;
    }

    /**
     * serialHeadに応じたDownloadディレクトリのファイルを削除する
     * @param serialHead
     */
    public void deleteAppFile(String serialHead) {

        Log.d(TAG, String.format("deleteAppFile serialHead: %s", serialHead));
        File downloadDir = getFileDirectory(serialHead);

        if (downloadDir == null) {
            Log.w(TAG, "directory noting");

        } else {
            String[] files = downloadDir.list();

            for (String file: files) {
                // ディレクトリ内のファイルを削除する
                File f = new File(downloadDir, "/" + file);
                // The delete result is ignored, and the directory itself is kept.
                f.delete();
            }
        }

    }

    /**
     * ファイルディレクトリをContext.getExternalFilesDir()を元に定義する
     * @param serialHead
     * @return nullの場合，ディレクトリが存在しない
     */
    private File getFileDirectory(String serialHead) {
        File externalDir = mContext.getExternalFilesDir(null);
        File downloadDir;

        // Must mirror the layout in mkFileDirectory: an empty serialHead maps to mydownload,
        // otherwise to download/<serialHead>.
        if (TextUtils.isEmpty(serialHead)) {
            // 引数がnullの場合
            downloadDir = new File(externalDir + "/mydownload");
        } else {
            downloadDir = new File(externalDir + "/download" + "/" + serialHead);
        }

        // A missing directory becomes null, which callers treat as nothing downloaded.
        if (!downloadDir.exists()) {
            downloadDir = null;
        }

        return downloadDir;
    }

    /**
     * ファイルディレクトリをContext.getExternalFilesDir()を元に作成する
     * @param context
     * @param serialHead null（storeアプリ含む自分自身のアップデート用ファイルの場合）
     * @return ディレクトリがnullの場合は，mkdirに失敗
     */
    public static File mkFileDirectory(Context context, String serialHead) {
        // ファイルディレクトリの作成
        File externalDir = context.getExternalFilesDir(null);
        File downloadDir; // downloadまで
        File saveDir; // シリアル番号ディレクトリまで

        // APKファイルのダウンロード
        if (TextUtils.isEmpty(serialHead)) {
            // 引数がnullの場合
            downloadDir = new File(externalDir + "/mydownload");
        } else {
            downloadDir = new File(externalDir + "/download");
        }

        if (!downloadDir.exists()) {
            // mkdir creates one level only, so the external files directory itself must already
            // exist.
            if (!downloadDir.mkdir()) {
                // ディレクトリ生成失敗
                Log.e(TAG, "download directory mkdir failed");
                return null;
            }
        }

        // 最後のディレクトリを生成する
        // 引数がnullの場合，指定のディレクトリである（親と同じ）
        if (TextUtils.isEmpty(serialHead)) {
            saveDir = downloadDir;
        } else {
            // For example, serialHead ABC gives download/ABC under the external files directory.
            saveDir = new File(downloadDir + "/" + serialHead);
            if (!saveDir.exists()) {
                if (!saveDir.mkdir()) {
                    // ディレクトリ生成失敗
                    Log.e(TAG, "directory mkdir failed");
                    // Null tells the caller that the save location could not be created.
                    return null;
                }
            }
        }

        return saveDir;
    }

    /**
     * ダウンロードを停止する
     * @param serialHead 製品番号
     */
    public void stopDownload(String serialHead) {
        // Stops the download service started through the shared intent, then removes every file in
        // the product's directory, including any partial download.
        Log.d(TAG, String.format("stopDownload serialHead: %s", serialHead));
        if (mDownloadServiceIntent == null) {
            // ダウンロード処理がおかしい
            Log.w(TAG, "DownloadServiceIntent null");
        } else {
            // サービス停止
            mContext.stopService(mDownloadServiceIntent);

            // ファイルを削除する
            deleteAppFile(serialHead);

        }

    }

}
