/*
 * Provides the shared request step for update-server queries; its protected members serve
 * subclasses. doUpdateServerCommon takes a product code, suite, display version and scan mode,
 * adds a random number, and posts the form to the URL given at construction. It returns the XML
 * reply as a DOM Document, or null when the wrapper reports anything but OK. The random number is
 * created once, stored as updaterandnum in the "SHODAI" preferences, and reused on later requests.
 * convertVersionCode turns an integer version code into the display-version string.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.XmlApiWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

public class UpdateServerCommonLogicImpl {

    private static final String TAG = UpdateServerCommonLogicImpl.class.getName();

    /**
     * Context
     */
    private Context mContext = null;

    /**
     * アップデートURL
     */
    private String mUrl = null;

    /**
     * アップデートAPI パラメーター プロダクトコード
     */
    protected static final String UPDATE_PARAM_PRODUCT_CODE = "ProductCode";

    /**
     * アップデートAPI パラメーター スィート
     */
    protected static final String UPDATE_PARAM_SUITE = "Suite";

    /**
     * アップデートAPI パラメーター 企画バージョン
     */
    protected static final String UPDATE_PARAM_DISPLAY_VERSION = "DisplayVersion";

    /**
     * アップデートAPI パラメーター スキャンモード
     */
    protected static final String UPDATE_PARAM_SCAN_MODE = "ScanMode";

    /**
     * アップデートAPI スキャンモード テキスト
     */
    protected static final String UPDATE_SCAN_MODE_TEXT = "0";

    /**
     * アップデートAPI スキャンモード バイナリ
     */
    protected static final String UPDATE_SCAN_MODE_BOOL = "1";

    /**
     * アップデートAPI スキャンモード パッチURL
     */
    protected static final String UPDATE_SCAN_MODE_URL = "2";

    /**
     * アップデートAPI パラメータ 乱数
     */
    protected static final String UPDATE_PARAM_NUM = "Num";

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     */
    public UpdateServerCommonLogicImpl(Context context, String url) {
        super();
        mContext = context;
        mUrl = url;
    }

    /**
     * 
     * アップデートサーバアクセス
     * 
     * @param productCode 製品コード 
     * @param suite スィートコード 
     * @param displayVersion 企画バージョン 
     * @param mode スキャンモード
     *            
     * @return
     *          サーバレスポンス<br>
     *          nullの場合はエラー
     */
    protected Document doUpdateServerCommon(String productCode, String suite, String displayVersion, String mode) {

        Log.d(TAG, "Start doUpdateServerCommon");
        Log.d(TAG,
                String.format("productCode: %s, suite: %s, displayVersion: %s, mode: %s", productCode, suite,
                        displayVersion, mode));

        // レスポンス
        Document result = null;

        // 乱数取得
        String num = getUpdateRandNum();

        // パラメータ設定
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        // Five pairs are sent, with the random Num last; the parameter names come from the
        // UPDATE_PARAM constants.
        params.add(new BasicNameValuePair(UPDATE_PARAM_PRODUCT_CODE, productCode));
        params.add(new BasicNameValuePair(UPDATE_PARAM_SUITE, suite));
        params.add(new BasicNameValuePair(UPDATE_PARAM_DISPLAY_VERSION, displayVersion));
        params.add(new BasicNameValuePair(UPDATE_PARAM_SCAN_MODE, mode));
        params.add(new BasicNameValuePair(UPDATE_PARAM_NUM, num));

        // 定義ファイル取得
        XmlApiWrapper xmlApi = new XmlApiWrapper(mContext, 30000, 30000, mUrl,
                "post");
        // Timeouts are the fixed value 30000 and the method is POST, matching the other API calls.
        ApiWrapperResult<Document> updateResult = xmlApi.doXmlApi(params, new NoNetworkCallback(mContext));

        // Any status other than OK leaves result null, which callers must treat as an error; the
        // status itself is not passed on.
        if (updateResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.OK) {
            result = updateResult.getResultData();
        }

        Log.d(TAG, "End doUpdateServerCommon");
        return result;
    }

    /**
     * 
     * versionCode を アップデート用のParamコードに起こす
     * 
     * @param versionCode
     * @return Param用バージョンコード
     */
    protected String convertVersionCode(int versionCode) {
        Log.d(TAG, "Start convertVersionCode");
        // For example, versionCode 12 becomes "12.0.0": the code fills the first part and the
        // other two parts are always zero.
        String displayVersion = String.format("%d.0.0", versionCode);
        Log.d(TAG, String.format("Convert versionCode: %s", displayVersion));
        Log.d(TAG, "End convertVersionCode");
        return displayVersion;
    }

    /**
     * 
     * アップデートランダム値の取得
     * 
     * @return
     */
    private String getUpdateRandNum() {
        Log.d(TAG, "Start getUpdateRandNum");
        // SharedPref設定
        SharedPreferences pref = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);

        // 0 is the default for a missing key and also serves as the not-yet-created marker.
        int num = pref.getInt("updaterandnum", 0);

        if (num == 0) {
            Random r = new Random();
            // nextInt(10000) gives 0 to 9999, and the increment shifts this to 1 to 10000. The
            // stored value is therefore never 0, and this branch runs only until a value has been
            // saved.
            num = r.nextInt(10000);
            num++;
            // 保存
            pref.edit().putInt("updaterandnum", num).commit();
        }
        Log.d(TAG, String.format("update rand num: %d", num));
        Log.d(TAG, "End getUpdateRandNum");
        // Every request sends the same stored number, as a decimal string.
        return String.valueOf(num);
    }

}
