/*
 * Holds one product's details as mutable fields behind getter and setter pairs that store and
 * return values unchanged, with no checks on set. The two Integer getters turn the minimum and
 * maximum Android version strings into ints, each falling back to a fixed bound (0 for the
 * minimum, 9999 for the maximum) when the string is null, empty or not a plain integer, so a
 * missing or bad bound leaves the range open at that end. The two version strings themselves stay
 * as written; only those getters parse them.
 */
package com.aldatix.houdai.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class HodaiProductDetail {

	/**
	 * Full class name used as the log tag, only by the two version-parsing getters when a string
	 * fails to parse.
	 */
	private static final String TAG = HodaiProductDetail.class.getName();

	private String serialhead;
	private String name;
	private int versioncode;
	private String versionname;
	private String minandroidver;
	private String maxandroidver;
	private String minandroidvername;
	private String maxandroidvername;
	private int filesize;
	private List<String> screenshots;
	private int rank;
	private String youtubeid;
	private String publishtime;
	private String icon;
	private String supporturl;

	private String packagename;
	private String terminate;
	private String provider;
	private String apkpublishtime;
	private String shoulder;
	private String description;
	private String updatetext;
	private String licensing;

	public String getSerialhead() {
		return serialhead;
	}

	public void setSerialhead(String serialhead) {
		this.serialhead = serialhead;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	/**
	 * Returns the raw string as set, possibly null; getMinAndroidVerInteger gives the numeric
	 * form.
	 */
	public String getMinAndroidVer() {
		return minandroidver;
	}

	/**
	 * Parses on every call rather than caching. TextUtils.isEmpty covers both null and "", which
	 * skip parsing and keep 0. Integer.parseInt accepts only an optional sign and digits with no
	 * spaces, so "21" gives 21 while "5.0" or " 21" throws, is logged at debug level and still
	 * gives 0.
	 */
	public int getMinAndroidVerInteger() {
		int minAndroidVersion = 0;
		if (!TextUtils.isEmpty(minandroidver)) {
			try {
				minAndroidVersion = Integer.parseInt(minandroidver);
			} catch (NumberFormatException e) {
				Log.d(TAG, "getMinAndroidVerInteger error", e);
			}
		}
		return minAndroidVersion;
	}

	public void setMinAndroidVer(String minandroidver) {
		this.minandroidver = minandroidver;
	}

	public String getMaxAndroidVer() {
		return maxandroidver;
	}

	public int getMaxAndroidVerInteger() {
		// Default when maxandroidver is null, empty or unparsable: "" and "abc" both yield 9999
		// (the latter after a debug log), while "28" yields 28.
		int maxAndroidVersion = 9999;
		if (!TextUtils.isEmpty(maxandroidver)) {
			try {
				maxAndroidVersion = Integer.parseInt(maxandroidver);
			} catch (NumberFormatException e) {
				Log.d(TAG, "getMaxAndroidVerInteger error", e);
			}
		}
		return maxAndroidVersion;
	}

	public void setMaxAndroidVer(String maxandroidver) {
		this.maxandroidver = maxandroidver;
	}

	public String getMinAndroidVerName() {
		return minandroidvername;
	}

	public void setMinAndroidVerName(String minandroidvername) {
		this.minandroidvername = minandroidvername;
	}

	public String getMaxAndroidVerName() {
		return maxandroidvername;
	}

	public void setMaxAndroidVerName(String maxandroidvername) {
		this.maxandroidvername = maxandroidvername;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this object; null until
	 * setScreenshots is called.
	 */
	public List<String> getScreenshots() {
		return screenshots;
	}

	public void setScreenshots(List<String> screenshots) {
		this.screenshots = screenshots;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getYoutubeid() {
		return youtubeid;
	}

	public void setYoutubeid(String youtubeid) {
		this.youtubeid = youtubeid;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSupporturl() {
		return supporturl;
	}

	public void setSupporturl(String supporturl) {
		this.supporturl = supporturl;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getTerminate() {
		return terminate;
	}

	public void setTerminate(String terminate) {
		this.terminate = terminate;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getApkpublishtime() {
		return apkpublishtime;
	}

	public void setApkpublishtime(String apkpublishtime) {
		this.apkpublishtime = apkpublishtime;
	}

	public String getShoulder() {
		return shoulder;
	}

	public void setShoulder(String shoulder) {
		this.shoulder = shoulder;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpdatetext() {
		return updatetext;
	}

	public void setUpdatetext(String updatetext) {
		this.updatetext = updatetext;
	}

	public String getLicensing() {
		return licensing;
	}

	public void setLicensing(String licensing) {
		this.licensing = licensing;
	}

}
