/*
 * Prepares the app process at start-up: it stores the application context, builds the RoboGuice
 * injector from the default module overridden by an environment-specific module, reads the
 * package's version code and name, and starts the log upload service plus the purchase-cache and
 * message-delivery alarms. The static getters only hand back what onCreate stored, so code that
 * runs before onCreate sees null and 0.
 */
package com.aldatix.houdai;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.inject.AbstractModule;
import com.google.inject.util.Modules;
import com.aldatix.houdai.module.MainModuleCommon;
import com.aldatix.houdai.service.HodaiLogService;
import com.aldatix.houdai.service.MessageDeliverService;
import com.aldatix.houdai.util.AlarmManagerUtil;
import com.aldatix.snhodai.logic.lib.BillingLibApp;

import roboguice.RoboGuice;

/**
 * スタートアップクラス
 * 
 */
public class MHApp extends BillingLibApp {
    private static final String TAG = MHApp.class.getName();

    /** ログファイル操作用ロックオブジェクト */
    public static final Object logFileLockObject = new Object();
    /** ログアップロード処理用ロックオブジェクト */
    public static final Object updateLogLockObject = new Object();

    /**
     * Written only in onCreate and read through the static getters; until then appContext and
     * versionName are null and versionCode is 0.
     */
    private static Context appContext;
    private static int versionCode;
    private static String versionName;

    @Override
    public void onCreate() {
        // ActiveAndroidの初期化とAndroidIDの取得
        super.onCreate();
        appContext = getApplicationContext();
        // カスタマイズ用Moduleを取得
        final AbstractModule mainModule = MainModuleCommon.createModuleByEnv(this);

        // 大本のRoboGuiceModuleに対してMainModuleで上書き
        // (RoboBlenderのアノテーションデータベースは生成していない)
        RoboGuice.setUseAnnotationDatabases(false);
        // Modules.override lets each binding in mainModule replace the default RoboGuice binding
        // for the same key, while keys it does not bind keep their defaults.
        RoboGuice.overrideApplicationInjector(this, Modules.override(
                RoboGuice.newDefaultRoboModule(this)).with(mainModule));
        // Runs after the injector is installed and before the periodic jobs start.
        getVersionInfo();

        // ログアップロード、購入キャッシュ更新、メッセージ配信の定期処理を開始
        new HodaiLogService().startHodaiService(this);
        AlarmManagerUtil.setCacheUpdateAlarm(this);
        AlarmManagerUtil.setRTCServiceAlarm(this, false, MessageDeliverService.DEFAULT_ALARM_SPAN,
                AlarmManagerUtil.getMessageDeliverReceiverIntent(this), false);
    }

    /**
     * アプリケーションコンテキストを取得します。
     * 
     * @return アプリケーションコンテキスト
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * バージョンコードを取得します。
     * 
     * @return アプリのバージョンコード
     */
    public static int getVersionCode() {
        return versionCode;
    }

    /**
     * バージョンネームを取得します。
     * 
     * @return アプリのバージョンネーム
     */
    public static String getVersionName() {
        return versionName;
    }

    /**
     * バージョン情報を取得
     */
    private void getVersionInfo() {
        try {
            final PackageManager pm = getPackageManager();
            final PackageInfo info = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException nex) {
            // The exception is only logged, so when the package cannot be found the getters keep
            // returning 0 and null.
            Log.d(TAG, "Get version info error", nex);
        }
    }
}
