/*
 * Fetches update information for the app as a raw string by posting a form to the injected
 * update-server URL. doAppStoreUpdateInfo turns the version code into a display version through
 * the superclass, getUpdateInfo sends the request through SimpleStringApiWrapper, and the reply
 * text is stored in an UpdateServerInfoModel. Any error code from the wrapper yields an empty
 * string, not an exception.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.UpdateServerInfoLogic;
import com.aldatix.houdai.util.NoNetworkCallback;
import com.aldatix.snhodai.logic.lib.wrapper.ApiWrapperResult;
import com.aldatix.snhodai.logic.lib.wrapper.SimpleStringApiWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * UpdateServerInfoLogicImpl
 */
public class UpdateServerInfoLogicImpl extends UpdateServerCommonLogicImpl
    implements UpdateServerInfoLogic {

    private static final String TAG = UpdateServerInfoLogicImpl.class.getName();

    private Context mContext = null;

    private String mUrl = null;

    /**
     * Character set handed to SimpleStringApiWrapper for this request.
     */
    private static final String CHAR_SET_SHIFT_JIS = "Shift-JIS";

    /**
     * コンストラクタ
     * 
     * @param context
     *            Androidコンテキスト
     * @param url
     *            接続先URL
     */
    @Inject
    public UpdateServerInfoLogicImpl(Context context, @Named("updateServerUrl") String url) {
        super(context, url);
        mContext = context;
        mUrl = url;
    }

    @Override
    public UpdateServerInfoModel doAppStoreUpdateInfo(int versionCode) {
        Log.d(TAG, "Start doAppStoreUpdateInfo");

        UpdateServerInfoModel resultModel = new UpdateServerInfoModel();

        // convertVersionCode is inherited from UpdateServerCommonLogicImpl and gives the string
        // sent as the DisplayVersion parameter.
        String displayVersion = convertVersionCode(versionCode);

        String result = getUpdateInfo(mUrl, displayVersion);

        resultModel.setUpdateInfo(result);

        Log.d(TAG, "End doAppStoreUpdateInfo");
        return resultModel;
    }

    /**
     * Builds the four form parameters, sends them as a post through SimpleStringApiWrapper with
     * both timeout arguments set to 30000, and returns the wrapper's result data only when its
     * code is OK.
     */
    private String getUpdateInfo(String url, String displayVersion) {
        Log.d(TAG, "Start getUpdateInfo");

        // The initial capacity of 4 matches the four parameters added below.
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);

        params.add(new BasicNameValuePair("ProductCode", "{F5F4069E-C949-2B27-1A18-F7847D6A12DE}"));
        params.add(new BasicNameValuePair("Suite", "standard"));
        params.add(new BasicNameValuePair("DisplayVersion", displayVersion));
        params.add(new BasicNameValuePair("ScanMode", "0"));

        SimpleStringApiWrapper apiWrapper = new SimpleStringApiWrapper(mContext, 30000,
                30000, url, "post", CHAR_SET_SHIFT_JIS);

        // NoNetworkCallback receives the context so the wrapper can report the case where no
        // network is available.
        ApiWrapperResult<String> apiResult = apiWrapper.doUpdateApi(params,
                new NoNetworkCallback(mContext));

        // Starts as an empty string so that any code other than OK returns "" to the caller
        // instead of the wrapper's result data.
        String updateInfo = "";
        if (apiResult.getErrCode() == ApiWrapperResult.ApiWrapperResultCode.OK) {
            updateInfo = apiResult.getResultData();
        }

        Log.d(TAG, "End getUpdateInfo");
        return updateInfo;
    }
}
