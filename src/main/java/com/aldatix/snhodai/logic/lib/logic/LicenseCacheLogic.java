/*
 * Declares license cache operations as overloads: one form takes a LicenseCacheModel and another
 * takes raw strings or an array. They cover saving, checking, reading, reading plus checking, and
 * getting the license string, including a ForGA variant.
 */
package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.billing.LicenseCacheModel;

public interface LicenseCacheLogic {
	public void saveLicenseCache(String streamLicense, String signature);
	public void saveLicenseCache(LicenseCacheModel licenseModel);
	public boolean checkLicenseCache(LicenseCacheModel licenseModel);
	public boolean checkLicenseCache(String signedData, String signature);
	public boolean getLicenseCache(LicenseCacheModel cacheModel);
	public boolean getLicenseCache(String[] cacheModel);
	public boolean getAndCheckLicenseCache(LicenseCacheModel cacheModel);
	public String getLicenseStrByCache();
	public String getLicenseStrByCacheForGA();
}
