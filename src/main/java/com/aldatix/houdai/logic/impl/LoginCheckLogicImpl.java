/*
 * Checks a login ID and password against a server API and wraps the XML reply in a
 * LoginChkResultModel. The request goes to the loginCheckUrl endpoint when needCertKey is true and
 * to loginCheckNewUrl otherwise. The three-argument overload fixes isNoNetworkActivity to true,
 * which attaches a NoNetworkCallback to the call. Result 1 marks a failed call, and only an OK
 * reply hands its Document to the model.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.LoginCheckLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.XmlApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

/**
 * ログインチェック実行ロジック実装
 *
 *
 */
public class LoginCheckLogicImpl implements LoginCheckLogic
{
    /** デバックタグ */
    private static final String TAG = LoginCheckLogicImpl.class.getName();
    /** Context */
    private Context mContext;
    /** 接続先URL */
    private String mUrl;
    /** 接続先URL */
    private String mNewUrl;

    /**
     * コンストラクター。
     *
     * @param context
     *            Context
     */
    @Inject
    public LoginCheckLogicImpl(Context context, @Named("loginCheckUrl") String loginCheckUrl, @Named("loginCheckNewUrl") String loginCheckNewUrl)
    {
        mContext = context;
        mUrl = loginCheckUrl;
        mNewUrl = loginCheckNewUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LoginChkResultModel doLoginCheck(String loginId, String password,
    										boolean needCertKey, boolean isNoNetworkActivity)
    {
        Log.d(TAG, "Start doLoginCheck");
        // 結果生成
        LoginChkResultModel loginChkResultModel = new LoginChkResultModel();
        // With an empty ID or password, no request is made and the model is returned as it was
        // constructed.
        if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(password))
        {
            // パラメータ
            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair("login_id", loginId));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("invoker", "01"));
            // 通信(XmlAPI通信ラッパーに引き渡す)
            XmlApiWrapper xmlApi = new XmlApiWrapper(mContext, 30000, 30000,
            		(needCertKey ? mUrl : mNewUrl),
            		"post");
            // The callback is passed only when isNoNetworkActivity is true; otherwise the wrapper
            // gets null.
            ApiWrapperResult<Document> loginResult = xmlApi.doXmlApi(
            		params, (isNoNetworkActivity ? new NoNetworkCallback(mContext) : null));

            // API接続失敗
            if (loginResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK))
            {
                // No network sets both an error code and result 1, while the other failures in the
                // final else set only result 1.
                loginChkResultModel.setErrorCode(LoginChkResultCode.ERROR_NO_NETWORK.toString());
                loginChkResultModel.setResult(1);
            }
            // API処理結果を取得
            else if (loginResult.getErrCode().equals(ApiWrapperResult.ApiWrapperResultCode.OK))
            {
                // The result is not set here; reading the reply is left to setLoginChkResult.
                loginChkResultModel.setLoginChkResult(loginResult.getResultData());
            }
            // その他のAPI処理エラー
            else
            {
                loginChkResultModel.setResult(1);
            }
        }
        Log.d(TAG, "End doLoginCheck");
        return loginChkResultModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LoginChkResultModel doLoginCheck(String loginId, String password,
											boolean needCertKey)
    {
        Log.d(TAG, "Start doLoginCheck");
		// isNoNetworkActivity defaults to true, so callers of this overload always get the
		// no-network callback.
		return doLoginCheck(loginId, password, needCertKey, true);
    }
}
