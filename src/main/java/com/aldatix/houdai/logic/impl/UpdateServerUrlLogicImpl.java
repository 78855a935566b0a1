/*
 * Asks the update server for URL information for this app as XML. doAppStoreUpdateUrl converts the
 * version code through the superclass and passes it with a fixed product code and the "standard"
 * suite to doUpdateServerUrl. That method calls the inherited doUpdateServerCommon with TYPE and
 * stores any returned Document in an UpdateServerUrlModel.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.UpdateServerUrlLogic;

import org.w3c.dom.Document;

/**
 * UpdateServerUrlLogicImpl
 */
public class UpdateServerUrlLogicImpl extends UpdateServerCommonLogicImpl implements
    UpdateServerUrlLogic {

    private static final String TAG = UpdateServerUrlLogicImpl.class.getName();

    private Context mContext = null;

    private String mUrl = null;

    /**
     * Passed as the fourth argument to doUpdateServerCommon; UpdateServerLogicImpl passes "1"
     * there for the same product code and suite.
     */
    private static final String TYPE = "2";

    /**
     * コンストラクタ
     * 
     * @param context
     *            Androidコンテキスト
     * @param url
     *            接続先URL
     */
    @Inject
    public UpdateServerUrlLogicImpl(Context context, @Named("updateServerUrl") String url) {
        super(context, url);
        mContext = context;
        mUrl = url;
    }

    @Override
    public UpdateServerUrlModel doAppStoreUpdateUrl(int versionCode) {
        Log.d(TAG, "Start doAppStoreUpdateUrl");

        String displayVersion = convertVersionCode(versionCode);

        UpdateServerUrlModel resultModel = doUpdateServerUrl("{F5F4069E-C949-2B27-1A18-F7847D6A12DE}",
                "standard", displayVersion);

        Log.d(TAG, "End doAppStoreUpdateUrl");

        return resultModel;
    }

    /**
     * Always returns a new model; the server Document is attached only when doUpdateServerCommon
     * returns non-null.
     */
    private UpdateServerUrlModel doUpdateServerUrl(String productCode, String suite,
            String displayVersion) {

        Log.d(TAG, "Start doUpdateServerInfo");

        UpdateServerUrlModel resultModel = new UpdateServerUrlModel();

        Document apiResult = doUpdateServerCommon(productCode, suite, displayVersion, TYPE);

        // A null Document leaves the model without server info rather than raising an error.
        if (apiResult != null) {
            resultModel.setUpdateServerInfo(apiResult);
        }

        Log.d(TAG, "End doUpdateServerInfo");

        return resultModel;
    }
}
