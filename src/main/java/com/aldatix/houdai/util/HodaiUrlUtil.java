/*
 * Appends URL-encoded query parameters to URLs and opens URLs with an ACTION_VIEW intent. The
 * license path chains getLicenseUrlAndOpenBrowser to getLicenseAddUrl, which reads the license
 * string from LicenseCacheLogic, and then to getAddKeyValueUrl. licenseCacheLogic is filled only
 * by the constructor's injection, so a license method works only after construction has succeeded.
 */
package com.aldatix.houdai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import roboguice.RoboGuice;

/**
 * クラス名　：　HodaiUrlUtil<br>
 * 説明　　　：　URL処理クラス<br>
 *
 */
public class HodaiUrlUtil {

    /** ログタグ */
    private static final String TAG = HodaiUrlUtil.class.getName();

    /** 宝箱共通処理ロジック群 */
    @Inject
    private LicenseCacheLogic licenseCacheLogic;

    /** コンテキスト */
    private Context mContext = null;


    /** コンストラクタ */
    public HodaiUrlUtil(Context context) {
        // DI注入
        RoboGuice.getInjector(context).injectMembers(this);
        // The context is stored but the shown methods take an Activity argument for launching
        // instead.
        mContext = context;
    }

    /**
     * メソッド名　：　getAddKeyValueUrl<br>
     * 説明　　　：　URLにパラメータを追加するメソッド<br>
     * @param sourceUrl ソースurl
     * @param key Key名
     * @param value Value
     * @return String 完成したurl
     */
    public String getAddKeyValueUrl(String sourceUrl, String key, String value) {
        Log.d(TAG, "Start getAddKeyValueUrl");
        String newUrl = "";
        String pKey  = "";
        String pValue  = "";

        // URLエンコード
        try {
            // Both values are form-encoded, so a space becomes "+" and "&" becomes "%26". UTF-8 is
            // a charset every Java platform must support, so the catch path is not expected in
            // practice. URLEncoder rejects null, so key and value must be non-null.
            pKey = URLEncoder.encode(key, "UTF-8");
            pValue = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URL encode failed", e);
        }

        // Any "?" means a query string already exists, so "&" is used. Example: "/p" with lic "a
        // b" gives "/p?lic=a+b", and "/p?x=1" gives "/p?x=1&lic=a+b".
        if (sourceUrl.lastIndexOf("?") == -1) {
            // 「?」なし
            newUrl = String.format("%s?%s=%s", sourceUrl, pKey, pValue);
        } else {
            // 「&」が必要
            newUrl = String.format("%s&%s=%s", sourceUrl, pKey, pValue);
        }

        Log.d(TAG, String.format("newUrl: %s", newUrl));
        Log.d(TAG, "End getAddKeyValueUrl");
        return newUrl;
    }

    /**
     * メソッド名　：　getLicenseAddUrl<br>
     * 説明　　　：　licenseパラメータを追加するメソッド<br>
     * @param sourceUrl ソースurl
     * @return String 完成したurl
     */
    public String getLicenseAddUrl(String sourceUrl) {
        // The sourceUrl is not encoded; only the appended key and value are.
        Log.d(TAG, "Start getLicenseAddUrl");
        // 保存するライセンスパラメータ取得
        String licenseStr =  licenseCacheLogic.getLicenseStrByCache();
        // パラメータ追加
        String licUrl = getAddKeyValueUrl(sourceUrl, "lic", licenseStr);
        Log.d(TAG, String.format("Add license URL: %s", licUrl));

        Log.d(TAG, "End getLicenseAddUrl");
        return licUrl;
    }


    /**
     * メソッド名　：　getLicenseUrlAndOpenBrowser<br>
     * 説明　　　：　URLにライセンスで連携して、ブラウザを起動するメソッド<br>
     * @param activity 起動元Activity
     * @param sourceUrl ソースurl
     * @return void
     */
    public void getLicenseUrlAndOpenBrowser(Activity activity, String sourceUrl) {
        Log.d(TAG, "Start getLicenseUrlAndOpenBrowser");
        // ライセンス連携したurl取得
        String urlStr = getLicenseAddUrl(sourceUrl);
        // The browser receives the URL that has the license added.
        Uri uri = Uri.parse(urlStr);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);

        Log.d(TAG, "End getLicenseUrlAndOpenBrowser");
    }

    /**
     * メソッド名　：　OpenBrowser<br>
     * 説明　　　：　ブラウザを起動<br>
     * @param activity 起動元Activity
     * @param url 開くurl
     * @return void
     */
    public void OpenBrowser(Activity activity, String url) {
        Log.d(TAG, "Start OpenBrowser");
        // Unlike getLicenseUrlAndOpenBrowser, the URL is opened exactly as given, without the lic
        // parameter.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);

        Log.d(TAG, "End OpenBrowser");
    }
}
