package com.landicorp.entity;

/**
 * Pin pad settings: type (0 built-in IPP, else external pad), main key index, PIN entry timeout in
 * seconds and the PIN lengths allowed, as comma-separated numbers ("0,4,5,6").
 */
public class PinPadConfig {
	private int type;
	private int mKeyIndex;
	private int timeout;
	private String supportPinLen;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getmKeyIndex() {
		return mKeyIndex;
	}

	public void setmKeyIndex(int mKeyIndex) {
		this.mKeyIndex = mKeyIndex;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getSupportPinLen() {
		return supportPinLen;
	}

	public void setSupportPinLen(String supportPinLen) {
		this.supportPinLen = supportPinLen;
	}
}
