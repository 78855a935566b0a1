package com.aldatix.snhodai.logic.lib.model.billing;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Keeps the raw license result and signature alongside the parsed ActivationLicense.
 */
public class LicenseCacheModel {

	/** TAG */
	private static final String TAG = LicenseCacheModel.class.getName();

	/** LicenseResult */
	private String mLicenseResult = "";

	/** Signature */
	private String mSignature = "";

	/** LicenseResult Data */
	private ActivationLicense mLicense = null;

	/**
	 * Set LicenseCache
	 * @param aLicenseResult LicenseResult
	 * @param aSignature Signature
	 */
	public void setLicenseCache(String aLicenseResult, String aSignature) {

		Log.d(TAG, "Start setLicenseCache");

		// Set value for local field
		mLicenseResult = aLicenseResult;
		// The raw strings are stored before parsing, so they stay set even when parsing below
		// fails.
		mSignature = aSignature;

		// Json parse
		try {
			Gson gson = new Gson();
			// Null input gives a null license without an exception, the same result as malformed
			// JSON.
			mLicense = gson.fromJson(aLicenseResult, ActivationLicense.class);
		} catch (JsonSyntaxException e) {
			Log.d(TAG, "Set license cache to model error", e);
			mLicense = null;
		}
	}

	/**
	 * Get LicenseResult
	 * @return mLicenseResult
	 */
	public String getLicenseResult() {
		return mLicenseResult;
	}

	/**
	 * Get Signature
	 * @return mSignature
	 */
	public String getSignature() {
		return mSignature;
	}

	/**
	 * Get LicenseResult Data
	 * @return mLicenseResult Data
	 */
	public ActivationLicense getLicenseData() {
		return mLicense;
	}

}
