/*
 * Carries the terminal identity as six private fields with getters and setters and no logic. In
 * BasicProviderImplTest, getBasicInfo fills serial, model, certification, vendor, version code and
 * pin pad serial. versionCode is an int and the rest are strings; unset fields read null or 0.
 */
package com.landicorp.entity;

/**
 * The terminal's identity, as BasicProviderImpl.getBasicInfo reports it.
 */
public class BasicInfo {
	private String sn;
	private String certification;
	private String model;
	private String vendor;
	private int versionCode;
	private String pinpadSn;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getCertification() {
		return certification;
	}

	public void setCertification(String certification) {
		this.certification = certification;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getPinpadSn() {
		return pinpadSn;
	}

	public void setPinpadSn(String pinpadSn) {
		this.pinpadSn = pinpadSn;
	}
}
