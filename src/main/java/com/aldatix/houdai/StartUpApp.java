package com.aldatix.houdai;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.inject.AbstractModule;
import com.google.inject.util.Modules;
import com.aldatix.houdai.module.MainModuleCommon;

import roboguice.RoboGuice;

/**
 * スタートアップクラス
 * 
 */
public class StartUpApp extends MultiDexApplication {
    private static final String TAG = StartUpApp.class.getName();

    private static int versionCode;
    private static String versionName;
    private static String androidId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // カスタマイズ用Moduleを取得
        final AbstractModule mainModule = MainModuleCommon.createModuleByEnv(this);

        // 大本のRoboGuiceModuleに対してMainModuleで上書き
        RoboGuice.overrideApplicationInjector(this, Modules.override(
                RoboGuice.newDefaultRoboModule(this)).with(mainModule));
        getVersionInfo();
        androidId = Settings.Secure.getString(getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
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
     * AndroidIDを取得します。
     * 
     * @return AndroidID
     */
    public static String getAndroidId() {
        return androidId;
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
            Log.d(TAG, "Get version info error", nex);
        }
    }
}
