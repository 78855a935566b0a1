package com.aldatix.houdai.model;

/**
 * Plain data holder for one item of the product list. The field names are the JSON keys: Gson
 * fills them from the server's response, and UpdateFragment reads the same keys back from the
 * Gson-serialised item.
 */
public class HodaiProduct {

	private String packagename;
	private String serialhead;
	private int versioncode;
	private String name;
	private String terminate;

	public String getPackagename() {
		return packagename;
	}

	public String getSerialhead() {
		return serialhead;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public String getName() {
		return name;
	}

	public String getTerminate() {
		return terminate;
	}
}
