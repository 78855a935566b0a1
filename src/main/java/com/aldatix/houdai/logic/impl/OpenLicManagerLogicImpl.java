/*
 * Builds the EC license management page URL for a given license string. getLicManagerEcPageUrl
 * stores the license in a field and then runs the base class flow on a fixed location. During that
 * flow the overridden getLocationId reads the field and the stored master serial to append a query
 * string. Because the license is instance state, it must be set before the base flow runs, and
 * concurrent calls on one object share it.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.OpenLicManagerLogic;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

/**
 * ライセンス管理画面へなるEC画面URL取得ロジック
 *
 */
public class OpenLicManagerLogicImpl extends OpenEcPageLogicImpl implements OpenLicManagerLogic {
    private static final String TAG = OpenLicManagerLogicImpl.class.getName();
    /**
     * Starts with a slash, so the base class default URL appends it without adding another.
     */
    private static final String LIC_MANAGE_EC_LOCATION_ID = "/r/p/appchouhodai/store/license/";

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param oneTimeKeyUrl 自動ログインAPI URL
     * @param myPageUrl マイページURL
     */
    @Inject
    public OpenLicManagerLogicImpl(Context context, @Named("oneTimeKeyUrl") String oneTimeKeyUrl, @Named("myPageUrl") String myPageUrl) {
        super(context, oneTimeKeyUrl, myPageUrl);
        // The base class context field is private, so this class keeps its own reference.
        mContext = context;
    }

    @Override
    protected String getLocationId(final String locationid) {
        Log.d(TAG, "Start getLocationId");
        String newlocationId;
        SharedPreferences preferences = mContext.getSharedPreferences("SHODAI", 0);
        String masterSerial = preferences.getString("masterserial", "");
        // Example: location "/x/", license "L1" and serial "S1" give "/x/?lic=L1&serial=S1"; with
        // an empty license the result is "/x/?lic=" and the serial is left out.
        if (!TextUtils.isEmpty(mLicenseStr)) {
            newlocationId = String.format("%s?lic=%s&serial=%s", locationid, mLicenseStr, masterSerial);
        } else {
            newlocationId = String.format("%s?lic=", locationid);
        }
        Log.d(TAG, String.format("locationId: %s", newlocationId));
        Log.d(TAG, "End getLocationId");
        return newlocationId;
    }

    @Override
    public String getLicManagerEcPageUrl(String licenseStr) {
        Log.d(TAG, "Start getLicManagerEcPageUrl");
        // Must come before getEcPageUrl, because getLocationId, which getEcPageUrl calls, reads
        // this field.
        mLicenseStr = licenseStr;
        return getEcPageUrl(LIC_MANAGE_EC_LOCATION_ID);
    }

    @Inject
    private LicenseCacheLogic licenseCacheLogic;

    private Context mContext = null;
    /** ライセンス文字列 */
    private String mLicenseStr = null;
}
