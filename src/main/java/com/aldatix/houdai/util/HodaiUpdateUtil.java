/*
 * Builds the license upgrade page URL. The injected "hodaiUpdateUrl" string gets a lic parameter,
 * holding the cached license, appended by HodaiUrlUtil. RoboGuice fills the fields in the
 * constructor, so the context passed in must belong to an application with an injector.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

import roboguice.RoboGuice;

/**
 * クラス名　：　HodaiUpdateUtil<br>
 * 説明　　　：　バージョンアップ関係処理クラス<br>
 *
 */
public class HodaiUpdateUtil {

    /** ログタグ */
    private static final String TAG = HodaiUpdateUtil.class.getName();

    /** 宝箱共通処理ロジック群 */
    @Inject
    private LicenseCacheLogic licenseCacheLogic;

    /** ライセンスアップグレード画面URL */
    @Inject
    @Named("hodaiUpdateUrl")
    private String updateUrl;

    /** コンテキスト */
    private Context mContext = null;


    /** コンストラクタ */
    public HodaiUpdateUtil(Context context) {
        // DI注入
        RoboGuice.getInjector(context).injectMembers(this);
        // The context is kept so that each getUpdateUrl call can build its own HodaiUrlUtil.
        mContext = context;
    }

    /**
     * メソッド名　：　getUpdateUrl<br>
     * 説明　　　：　バージョンアップ画面へのURL取得処理<br>
     * @return String URL
     */
    public String getUpdateUrl() {
        Log.d(TAG, "Start getUpdateUrl");

        // A new helper is made on every call, and its constructor runs member injection again.
        HodaiUrlUtil urlUtil = new HodaiUrlUtil(mContext);
        String url = urlUtil.getLicenseAddUrl(updateUrl);
        Log.d(TAG, String.format("Update Url: %s", url));

        Log.d(TAG, "End getUpdateUrl");
        return url;
    }
}
