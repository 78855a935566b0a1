/*
 * Builds the EC license purchase page URL by passing the caller's location id through the base
 * class flow. The overridden getLocationId adds the master serial stored in the "SHODAI"
 * preferences to the id as a query parameter. The base class then logs in and builds the final URL
 * from that id.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.OpenLicPurchaseLogic;

/**
 * ライセンス購入用画面の遷移ロジック
 *
 */
public class OpenLicPurchaseLogicImpl extends OpenEcPageLogicImpl implements OpenLicPurchaseLogic {
    private static final String TAG = OpenLicPurchaseLogicImpl.class.getName();

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param oneTimeKeyUrl 自動ログインAPI URL
     * @param myPageUrl マイページURL
     */
    @Inject
    public OpenLicPurchaseLogicImpl(Context context, @Named("oneTimeKeyUrl") String oneTimeKeyUrl, @Named("myPageUrl") String myPageUrl) {
        super(context, oneTimeKeyUrl, myPageUrl);
        mContext = context;
    }

    @Override
    protected String getLocationId(final String locationid) {
        Log.d(TAG, "Start getLocationId");
        String newLocationid;
        SharedPreferences preferences = mContext.getSharedPreferences("SHODAI", 0);
        String masterSerial = preferences.getString("masterserial", "");
        Log.d(TAG, String.format("Master serial %s", masterSerial));
        // An empty or null id is returned unchanged, so no serial is added to it.
        if (TextUtils.isEmpty(locationid)) {
            // empty location id
            newLocationid = locationid;
        } else {
            // Example with serial "S1": "/buy" becomes "/buy?serial=S1" and "/buy?p=1" becomes
            // "/buy?p=1&&serial=S1"; a missing stored serial appends an empty value.
            if (locationid.lastIndexOf("?") == -1) {
                newLocationid = String.format("%s?serial=%s", locationid, masterSerial);
            } else {
                newLocationid = String.format("%s&&serial=%s", locationid, masterSerial);
            }
            Log.d(TAG, String.format("New locationid %s", newLocationid));
        }
        Log.d(TAG, String.format("New locationid: %s", newLocationid));
        Log.d(TAG, "End getLocationId");
        return newLocationid;
    }

    @Override
    public String getLicPurchaseEcPageUrl(String locationId) {
        Log.d(TAG, "Start getEcPageUrl");
        // Logs under the name getEcPageUrl and delegates straight to the base class.
        return getEcPageUrl(locationId);
    }

    private Context mContext;
}
