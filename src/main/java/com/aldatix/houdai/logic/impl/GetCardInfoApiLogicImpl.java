/*
 * Posts a login ID and password to an XML API and stores the returned DOM Document in a
 * GetCardInfoResultModel. A failure sets the result to 1, and a missing network also records
 * ERROR_NO_NETWORK as the error code.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.GetCardInfoApiLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.XmlApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

/**
 * クレジットカード情報API以降の呼び出しロジック
 * @package com.aldatix.houdai.logic.impl
 */
public class GetCardInfoApiLogicImpl implements
        GetCardInfoApiLogic {

    private static final String TAG = GetCardInfoApiLogicImpl.class
            .getName();

    private Context mContext;
    private String mUrl;

    /**
     * Guice supplies the context and the URL bound under the name "getCardInfoUrl".
     */
    @Inject
    public GetCardInfoApiLogicImpl(Context context,
            @Named("getCardInfoUrl") String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public GetCardInfoResultModel doGetCardInfo(String loginId,
            String password, boolean isNoNetworkActivity) {
        Log.d(TAG, "Start doGetAccountInfo");
        GetCardInfoResultModel result = new GetCardInfoResultModel();

        // 引数リスト生成
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        // loginid
        nameValuePairs.add(new BasicNameValuePair(
                "loginid",
                loginId));
        // password
        nameValuePairs.add(new BasicNameValuePair(
                "password",
                password));

        // wrapper呼び出し
        XmlApiWrapper xmlApi = new XmlApiWrapper(mContext, 30000, 30000, mUrl,
                "post");
        // A NoNetworkCallback is attached only when isNoNetworkActivity is true; otherwise null is
        // passed. Timeouts are 30000 ms.
        ApiWrapperResult<Document> apiResult = xmlApi.doXmlApi(nameValuePairs,
                (isNoNetworkActivity ? new NoNetworkCallback(mContext) : null));

        if (apiResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.OK) {
            // On success only the Document is stored, and the result value is left at whatever the
            // model starts with.
            result.setGetCardInfoResult(apiResult.getResultData());
        } else if (apiResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK) {
            result.setErrorCode(GetCardInfoResultCode.ERROR_NO_NETWORK
                    .toString());
            // On a network failure both the error code and a result of 1 are set.
            result.setResult(1);
        } else {
            // Other failures set only the result to 1 and leave the error code unset.
            result.setResult(1);
        }

        Log.d(TAG, "End doGetAccountInfo");
        return result;
    }
}
