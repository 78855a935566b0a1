/*
 * Asks the update server for an XML update result for this app. doAppStoreUpdate converts the
 * version code through the superclass and passes it with a fixed product code and the "standard"
 * suite to doUpdateServer. That method calls the inherited doUpdateServerCommon with a fourth
 * argument of "1" and wraps the returned Document in an UpdateServerResultModel.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.UpdateServerLogic;

import org.w3c.dom.Document;

/**
 * UpdateServerLogicImpl
 */
public class UpdateServerLogicImpl extends UpdateServerCommonLogicImpl implements
    UpdateServerLogic {

    private static final String TAG = UpdateServerLogicImpl.class.getName();

    private Context mContext;

    private String mUrl;

    /**
     * コンストラクタ
     * 
     * @param context
     *            Androidコンテキスト
     * @param url
     *            接続先URL
     */
    @Inject
    public UpdateServerLogicImpl(Context context, @Named("updateServerUrl") String url) {
        super(context, url);
        mContext = context;
        mUrl = url;
    }

    /**
     * Always returns a new model; the Document is attached only when doUpdateServerCommon returns
     * non-null.
     */
    private UpdateServerResultModel doUpdateServer(String productCode, String suite,
            String displayVersion) {

        Log.d(TAG, "Start doUpdateServer");

        UpdateServerResultModel resultModel = new UpdateServerResultModel();

        // API実行
        Document apiResult = doUpdateServerCommon(productCode, suite, displayVersion, "1");

        // On a null Document the model is returned without a result set, so callers must check it
        // rather than expect an exception.
        if (apiResult != null) {
            resultModel.setUpdateServerResult(apiResult);
        }

        Log.d(TAG, "End doUpdateServer");
        return resultModel;
    }

    @Override
    public UpdateServerResultModel doAppStoreUpdate(int versionCode) {

        Log.d(TAG, "Start doAppStoreUpdate");

        String displayVersion = convertVersionCode(versionCode);

        // The product code and suite are fixed literals, so only the display version changes
        // between calls.
        UpdateServerResultModel resultModel = doUpdateServer("{F5F4069E-C949-2B27-1A18-F7847D6A12DE}",
                "standard", displayVersion);

        Log.d(TAG, "End doAppStoreUpdate");
        return resultModel;
    }
}
