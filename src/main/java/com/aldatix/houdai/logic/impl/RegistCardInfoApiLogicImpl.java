/*
 * Sends a card registration request to the API at the injected URL and turns the outcome into a
 * RegistCardInfoResultModel. The login id, password, card number and expiry are posted as form
 * pairs through XmlApiWrapper, which returns an XML Document on success. A successful call stores
 * that Document in the model. A missing network or any other wrapper error instead sets an error
 * code string taken from GetCardInfoResultCode and marks the result as 1.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.GetCardInfoApiLogic;
import com.aldatix.houdai.logic.RegistCardInfoApiLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.XmlApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

/**
 * カード情報登録APIのロジック層
 */
public class RegistCardInfoApiLogicImpl implements RegistCardInfoApiLogic {
    private static final String TAG = RegistCardInfoApiLogicImpl.class.getName();

    /**
     * Endpoint injected under the name registCardInfoUrl; every call posts here.
     */
    private String mUrl;
    private Context mContext;

    @Inject
    public RegistCardInfoApiLogicImpl(Context context,
            @Named("registCardInfoUrl") String url) {
        mContext = context;
        mUrl = url;
    }

    /**
     * カード情報登録APIの処理を行う
     * 
     * @param loginid
     * @param password
     * @param cardNo
     * @param ccName
     * @param cardExpired
     * @param isNoNetworkActivity trueの場合、ネットワーク接続がないことをActivityに通知する
     * @return
     */
    @Override
    public RegistCardInfoResultModel doRegistCardInfo(String loginid,
            String password, String cardNo, String ccName,
            String cardExpired, boolean isNoNetworkActivity) {
        Log.d(TAG, "Start doRegistCardInfo");

        RegistCardInfoResultModel resultModel = new RegistCardInfoResultModel();

        // 1.カード情報登録API実行
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        // The parameter names here are the keys the server reads: the card number goes out as
        // ccNumber and the expiry as ccExpire.
        nameValuePairs.add(new BasicNameValuePair("loginid", loginid));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("ccNumber", cardNo));
        nameValuePairs.add(new BasicNameValuePair("ccExpire", cardExpired));

        // A new wrapper is built on each call with the two 30000 timeout values and the POST
        // method, so no connection object carries over between calls.
        XmlApiWrapper xmlApiWrapper = new XmlApiWrapper(mContext, 30000, 30000, mUrl,
                "post");

        // The callback is passed only when isNoNetworkActivity is true; with false the wrapper
        // gets null, so no Activity is told about a missing connection.
        ApiWrapperResult<Document> registCardInfoResult = xmlApiWrapper.doXmlApi(
                nameValuePairs, isNoNetworkActivity ? new NoNetworkCallback(mContext)
                        : null);

        // On OK the parsed Document is handed back as is, and reading its contents is left to the
        // caller. The result flag is not touched on this path.
        if (registCardInfoResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.OK) {
            resultModel.setRegistCardInfoResult(registCardInfoResult
                    .getResultData());
        } else if (registCardInfoResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
            // No network error
            resultModel.setErrorCode(GetCardInfoApiLogic.GetCardInfoResultCode.ERROR_NO_NETWORK
                    .toString());
            // 1 marks failure here, so callers can check getResult() for 1 before reading the
            // error code.
            resultModel.setResult(1);
        } else {
            // Unknown error
            resultModel.setErrorCode(GetCardInfoApiLogic.GetCardInfoResultCode.E999.toString());
            resultModel.setResult(1);
        }

        Log.d(TAG, "End doRegistCardInfo");
        return resultModel;
    }

}
