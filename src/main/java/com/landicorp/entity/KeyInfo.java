package com.landicorp.entity;

/**
 * A key to load into the pin pad: its type (1 main, 2 PIN, 3 MAC, 4 track, 5 DES key), the main key
 * index it belongs to, the work key index, the key data (encrypted under the main key for work keys)
 * and the check value (KCV) of the key.
 */
public class KeyInfo {
	private int keyType;
	private int mKeyIndex;
	private int wKeyIndex;
	private byte[] keyData;
	private byte[] kcvValue;

	public int getKeyType() {
		return keyType;
	}

	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}

	public int getmKeyIndex() {
		return mKeyIndex;
	}

	public void setmKeyIndex(int mKeyIndex) {
		this.mKeyIndex = mKeyIndex;
	}

	public int getwKeyIndex() {
		return wKeyIndex;
	}

	public void setwKeyIndex(int wKeyIndex) {
		this.wKeyIndex = wKeyIndex;
	}

	public byte[] getKeyData() {
		return keyData;
	}

	public void setKeyData(byte[] keyData) {
		this.keyData = keyData;
	}

	public int getKeyDataLen() {
		return keyData == null ? 0 : keyData.length;
	}

	public byte[] getKcvValue() {
		return kcvValue;
	}

	public void setKcvValue(byte[] kcvValue) {
		this.kcvValue = kcvValue;
	}

	public int getKcvValueLen() {
		return kcvValue == null ? 0 : kcvValue.length;
	}
}
