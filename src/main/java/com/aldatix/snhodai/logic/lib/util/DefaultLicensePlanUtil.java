/*
 * Keeps a default license string in the SHODAI preferences under defaultlicensestr.
 * getDefaultLicenseStr reads it and, when it is empty, runs setDefaultLicenseStr, which loads
 * setting.ini from assets, trims it, falls back to AppHoudai if the file cannot be read, and
 * stores the result through saveDefaultLicenseStrEmpty only while the stored value is still empty.
 * saveDefaultLicenseStr overwrites the value unconditionally.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

/**
 * プランStrUtil
 *
 */
public class DefaultLicensePlanUtil {

	/** TAG */
	private static final String TAG = DefaultLicensePlanUtil.class.getName();

	/** Assetsのライセンスファイルパス */
	private static final String ASSETS_LICENSE_FILE_PATH = "setting.ini";

	/**
	 * Save DefaultLicenseStr
	 * @param aContext アプリケーションコンテキスト
	 * @param aDefaultLicenseStr Default LicenseStr
	 */
	public static void saveDefaultLicenseStr (Context aContext, String aDefaultLicenseStr) {

		Log.d(TAG, "Start saveDefaultLicenseStr");

		SharedPreferences pref = aContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
		pref.edit()
			.putString("defaultlicensestr", aDefaultLicenseStr)
			.commit();

		Log.d(TAG, "End saveDefaultLicenseStr");

	}

	/**
	 * when no value in SharedPreference, save DefaultLicenseStr
	 * @param aContext アプリケーションコンテキスト
	 * @param aDefaultLicenseStr Default LicenseStr
	 */
	public static void saveDefaultLicenseStrEmpty (Context aContext, String aDefaultLicenseStr) {

		Log.d(TAG, "Start saveDefaultLicenseStrEmpty");

		SharedPreferences pref = aContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
		String licenseStr = pref.getString("defaultlicensestr", "");
		// Treats both a missing key and a stored empty string as unset, so an existing non-empty
		// value is never replaced here.
		if (TextUtils.isEmpty(licenseStr)) {
			pref.edit()
			.putString("defaultlicensestr", aDefaultLicenseStr)
			.commit();
		}

		Log.d(TAG, "End saveDefaultLicenseStrEmpty");

	}

	/**
	 * Set DefaultLicenseStr
	 * @param aContext アプリケーションコンテキスト
	 */
	public static void setDefaultLicenseStr (Context aContext) {

		Log.d(TAG, "Start setDefaultLicenseStr");

		// Default LicenseStr
		String defaultLicenseStr = "AppHoudai";
		// Read setting.ini to LicenseStr
		boolean isSettingOk = false;
		try {
			defaultLicenseStr = AssetsUtil.getAssetsStr(aContext, ASSETS_LICENSE_FILE_PATH);
			defaultLicenseStr = defaultLicenseStr.trim();
			isSettingOk = true;
		} catch (IOException e) {
			isSettingOk = false;
		}
		// isSettingOk is false only after the IOException, so AppHoudai is used when setting.ini
		// is missing or unreadable.
		if (!isSettingOk) {
			defaultLicenseStr = "AppHoudai";
		}
		// when no value in SharedCache, save licenseStr
		saveDefaultLicenseStrEmpty(aContext, defaultLicenseStr);

		Log.d(TAG, "End setDefaultLicenseStr");

	}

	/**
	 * Get DefaultLicenseStr
	 * @param aContext アプリケーションコンテキスト
	 * @return DefaultLicenseStr
	 */
	public static String getDefaultLicenseStr(Context aContext) {

		Log.d(TAG, "Start getDefaultLicenseStr");

		SharedPreferences pref = aContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
		String licenseStr = pref.getString("defaultlicensestr", "");
		if (TextUtils.isEmpty(licenseStr)) {
			// Set DefaultLicenseStr
			setDefaultLicenseStr(aContext);
			// The earlier commit has already written the value; if setting.ini held only
			// whitespace, the stored empty string is returned rather than the AppHoudai default,
			// and the next call runs the setup again.
			licenseStr = pref.getString("defaultlicensestr", "AppHoudai");
		}

		Log.d(TAG, String.format("licenseStr: %s", licenseStr));
		Log.d(TAG, "End getDefaultLicenseStr");
		return licenseStr;

	}

}
