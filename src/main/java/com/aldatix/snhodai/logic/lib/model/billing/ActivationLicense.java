/*
 * Holds one license activation result as parsed by Gson in LicenseCacheModel.setLicenseCache, so
 * each field is filled from the JSON key with the same name, such as m_serial or
 * rms_activation_result. Date-like values such as ctime, expiredt and cacheexprdt are kept as raw
 * strings, and the class only stores and returns values through plain accessors.
 */
package com.aldatix.snhodai.logic.lib.model.billing;

/**
 * Gson matches JSON keys to field names, not getters, so renaming a field leaves it null (or false
 * for hodai) after parsing, while renaming a getter has no effect on parsing.
 */
public class ActivationLicense {

	/** version */
	private String version;
	/** hodai */
	private boolean hodai;
	/** m_serial */
	private String m_serial;
	/** rms_activation_result */
	private String rms_activation_result;
	/** ctime */
	private String ctime;
	/** expiredt */
	private String expiredt;
	/** cacheexprdt */
	private String cacheexprdt;
	/** licstring */
	private String licstring;
	/** androidid */
	private String androidid;
	/** planname */
	private String planname;

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public boolean isHodai() {
		return hodai;
	}
	public void setHodai(boolean hodai) {
		this.hodai = hodai;
	}
	public String getRms_activation_result() {
		return rms_activation_result;
	}
	public void setRms_activation_result(String rms_activation_result) {
		this.rms_activation_result = rms_activation_result;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public String getM_serial() {
		return m_serial;
	}
	public void setM_serial(String m_serial) {
		this.m_serial = m_serial;
	}
	public String getCacheexprdt() {
		return cacheexprdt;
	}
	public void setCacheexprdt(String cacheexprdt) {
		this.cacheexprdt = cacheexprdt;
	}
	public String getExpiredt() {
		return expiredt;
	}
	public void setExpiredt(String expiredt) {
		this.expiredt = expiredt;
	}
	public String getLicstring() {
		return licstring;
	}
	public void setLicstring(String licstring) {
		this.licstring = licstring;
	}
	public String getAndroidid() {
		return androidid;
	}
	public void setAndroidid(String androidid) {
		this.androidid = androidid;
	}
	public String getPlanname() {
		return planname;
	}
	public void setPlanname(String planname) {
		this.planname = planname;
	}

}
