/*
 * Builds the URL of an EC web page, preferring an auto-login URL and falling back to a plain one.
 * getEcPageUrl first lets the subclass rewrite the location id, then loginCheck logs in with the
 * mail and decrypted password kept in the "SHODAI" preferences to get a cert key. getOneTimeKey
 * trades that cert key for a one-time key over a POST call, and getAutoLoginUrl puts the key and
 * location id as an encoded query on the my-page URL. If either key is missing, createDefaultUrl
 * joins the location id to the injected default EC URL instead.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.LoginCheckLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.houdai.util.SecureManager;
import com.aldatix.snhodai.logic.lib.util.DomUtil;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.XmlApiWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

/**
 * EC画面URL取得ロジック
 *
 */
public abstract class OpenEcPageLogicImpl {
    private static final String TAG = OpenEcPageLogicImpl.class.getName();

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param oneTimeKeyUrl 自動ログインAPI URL
     * @param myPageUrl マイページURL
     */
    public OpenEcPageLogicImpl(Context context, String oneTimeKeyUrl, String myPageUrl) {
        // The three values are kept for the life of the object; both URLs are used exactly as
        // given, with no check for null or a trailing slash.
        mContext = context;
        this.oneTimeKeyUrl = oneTimeKeyUrl;
        this.myPageUrl = myPageUrl;
    }

    /**
     * EC画面のURL生成
     * @return EC画面URL
     */
    protected String getEcPageUrl(final String locationid) {
        Log.d(TAG, "Start gotoEc");
        String url;
        // The subclass hook runs before any login work, so its result feeds both the default and
        // the auto-login URL; a subclass that reads its own fields here needs them set before this
        // call.
        String newLocationId = getLocationId(locationid);
        String certKey = loginCheck();
        // An empty or null cert key means no stored credentials or a failed login, and no one-time
        // key request is made then.
        if (TextUtils.isEmpty(certKey)) {
            // if certKey is null, return default url
            url = createDefaultUrl(newLocationId);
        } else {
            String onetimeKey = getOneTimeKey(certKey);
            if (TextUtils.isEmpty(onetimeKey)) {
                // if onetimeKey is null, return default url
                url = createDefaultUrl(newLocationId);
            } else {
                // Only reached with a non-empty one-time key, so getAutoLoginUrl takes its key
                // branch when called from here.
                url = getAutoLoginUrl(onetimeKey, newLocationId);
            }
        }
        Log.d(TAG, "Get URL");
        Log.d(TAG, "End gotoEc");
        return url;
    }

    /**
     * OpenECURL生成.
     *
     * @return OpenECURL
     */
    private String createDefaultUrl(String locationId) {
        Log.d(TAG, "Start createDefaultUrl");
        String defaultUrl;
        // A leading slash is kept as is to avoid a double slash: "/shop" and "shop" both give
        // defaultEcUrl + "/shop", while an empty id leaves the URL ending in a slash.
        if (locationId.indexOf("/") == 0) {
            defaultUrl = String.format("%s%s", defaultEcUrl, locationId);
        } else {
            defaultUrl = String.format("%s/%s", defaultEcUrl, locationId);
        }
        Log.d(TAG, String.format("DefaultUrl: %s", defaultUrl));
        Log.d(TAG, "End createDefaultUrl");
        return defaultUrl;
    }

    /**
     * ログインチェック
     *
     * @return 認証文字列
     */
    private String loginCheck() {
        Log.d(TAG, "Start loginCheck");
        String certKey = null;
        SecureManager manager = new SecureManager(mContext);
        // Mode 0 is Context.MODE_PRIVATE; the same "SHODAI" file holds the login mail and the
        // encrypted password.
        SharedPreferences preferences = mContext.getSharedPreferences("SHODAI", 0);
        String loginMail = preferences.getString("mail", "");
        String password = manager.decryptString(preferences.getString("password", ""));
        // An empty stored mail or an empty decrypted password skips the login API call, and null
        // is returned.
        if (!TextUtils.isEmpty(loginMail) && !TextUtils.isEmpty(password)) {
            // loginID, password is available
            // do loginCheck
            LoginCheckLogic.LoginChkResultModel resultModel = loginCheckLogic.doLoginCheck(loginMail, password, true);
            // Only result code 0 counts as success; any other code leaves certKey null.
            if (resultModel.getResult() == 0) {
                // doLoginCheck api success
                certKey = resultModel.getCertKey();
            }
        }
        // The key itself is not written to the log, only whether it exists.
        Log.d(TAG, String.format("CertKey is %s", certKey == null ? null : "***"));
        Log.d(TAG, "End loginCheck");
        return certKey;
    }

    /**
     * 認証文字列から自動ログインAPIを実行する
     *
     * @param certKey 認証文字列
     * @return 自動ログイン・ワンタイムキー
     */
    private String getOneTimeKey(String certKey) {
        Log.d(TAG, "Start getOneTimeKey");
        String oneTimeKey = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("certkey", certKey));
        // 30000 is passed for both timeout arguments of the wrapper, and the request goes as a
        // POST to the one-time key URL.
        XmlApiWrapper xmlApi = new XmlApiWrapper(
                mContext,
                30000, 30000, oneTimeKeyUrl, "post");
        // The NoNetworkCallback receives the no-network case, and the error code is still checked
        // below.
        ApiWrapperResult<Document> onetimeResult = xmlApi.doXmlApi(params, new NoNetworkCallback(mContext));
        if (onetimeResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.OK) {
            Document result = onetimeResult.getResultData();
            // 99 is the value used when the element gives none, so only an explicit
            // ActivationResult of 0 leads to reading the key.
            int nResultCode = DomUtil.getIntValueFromNodeList(result, "ActivationResult", 99);
            Log.d(TAG, String.format("ActivationResult: %d", nResultCode));
            if (nResultCode == 0) {
                Log.d(TAG, "Get oneTimeKey");
                // A missing onetimekey element yields an empty string, which getEcPageUrl treats
                // the same as no key.
                oneTimeKey = DomUtil.getStringValueFromNodeList(result, "onetimekey", "");
            }
        }
        Log.d(TAG, String.format("oneTimeKey: %s", oneTimeKey == null ? null : "***"));
        Log.d(TAG, "End getOneTimeKey");
        return oneTimeKey;
    }

    /**
     * 自動ログインAPI実行.
     *
     * @param oneTimeKey 自動ログイン・ワンタイムキー
     * @param locationid 自動ログイン・パラメータ
     * @return 自動ログインURL
     */
    private String getAutoLoginUrl(String oneTimeKey, String locationid) {
        Log.d(TAG, "Start doAutoLoginApi");
        Log.d(TAG, String.format("oneTimeKey: %s locationid: %s", oneTimeKey == null ? null : "***", locationid));
        String param;
        if (TextUtils.isEmpty(oneTimeKey)) {
            param =  String.format("id=%s", locationid);
        } else {
            // Example: key "K1" and id "/a?lic=" give "key=K1&&id=/a?lic=" before encoding.
            param =  String.format("key=%s&&id=%s", oneTimeKey, locationid);
        }
        Log.d(TAG, "Add parameter");
        try {
            // The whole assembled string is encoded as UTF-8, its "=" and "&" characters included,
            // before it is appended after "?".
            param = URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "URL encode failed", e);
            // UTF-8 support is required on every Java platform, so this branch is not expected to
            // run; it wraps the checked exception in an unchecked one.
            throw new RuntimeException("URL encode error", e);
        }
        Log.d(TAG, "Encode parameter");
        String url = String.format("%s?%s", myPageUrl, param);
        Log.d(TAG, "Open URL");
        Log.d(TAG, "End doAutoLoginApi");
        return url;
    }

    /**
     * サブクラス でlocationIdを編集する。
     * @param locationid 画面遷移先のロケーションID
     * @return 編集後のリケーションID
     */
    protected abstract String getLocationId(final String locationid);


    /**
     * Injected by Guice after construction and used only in loginCheck.
     */
    @Inject
    private LoginCheckLogic loginCheckLogic;

    /**
     * Base URL for the default EC page, bound under the name "hodaiEcDefUrl"; it is injected after
     * construction, so it is still null inside the constructor.
     */
    @Inject
    @Named("hodaiEcDefUrl")
    private String defaultEcUrl;
    /** 自動ログインAPI URL */
    private String oneTimeKeyUrl;
    /** マイページURL */
    private String myPageUrl;
    /** Context */
    private Context mContext;
}
