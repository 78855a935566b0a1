/*
 * Sends a password reminder request for a login id to a configured URL and maps the wrapper's
 * outcome onto a result model. A single POST carries the id as "login_id". A successful call
 * stores the returned XML document in the model. Every failure sets result 1, and only the
 * no-network case adds an error code.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.PasswordReminderApiLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.XmlApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

/**
 * パスワードリマインダーAPI機能実装クラス.
 *
 */
public class PasswordReminderApiLogicImpl implements PasswordReminderApiLogic {
    private static final String TAG = PasswordReminderApiLogicImpl.class.getName();

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param url パスワードリマインド要求 API URL
     */
    @Inject
    public PasswordReminderApiLogicImpl(Context context, @Named("passwordReminderUrl") String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public PasswordReminderResultModel doPasswordReminder(String loginId, boolean isNoNetworkActivity) {
        Log.d(TAG, "Start doPasswordReminder");

        PasswordReminderResultModel resultModel = new PasswordReminderResultModel();

        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("login_id", loginId));

        XmlApiWrapper xmlApi = new XmlApiWrapper(
                mContext,
                30000, 30000, mUrl, "post");
        // The no-network callback is attached only when the caller asks for it; otherwise null is
        // passed and only the returned error code reports the missing network.
        ApiWrapperResult<Document> passwordReminderResult = xmlApi.doXmlApi(params, isNoNetworkActivity ? new NoNetworkCallback(mContext) : null);
        if (passwordReminderResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.OK) {
            // On success only the document is stored; the result code stays whatever the new model
            // holds.
            resultModel.setPasswordReminderResult(passwordReminderResult.getResultData());
        } else if (passwordReminderResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
            resultModel.setErrorCode(PasswordReminderResultCode.ERROR_NO_NETWORK.toString());
            // Both failure branches set result 1, but only this one names the cause; other wrapper
            // errors leave the error code unset.
            resultModel.setResult(1);
        } else {
            resultModel.setResult(1);

        }

        Log.d(TAG, "End doPasswordReminder");
        return resultModel;
    }

    /** Context */
    private Context mContext;
    /** REST API URL */
    private String mUrl;
}
