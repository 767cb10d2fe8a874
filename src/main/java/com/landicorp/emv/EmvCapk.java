/*
 * Holds one CA public key record as private fields behind getters and setters, with no logic. Key
 * material, checksum and expiry are strings and the index and the two indicators are ints; every
 * field reads null or 0 until its setter is called.
 */
package com.landicorp.emv;

/**
 * A CA public key, kept in params/capkN.prop by EmvProviderImpl.
 */
public class EmvCapk {
	private String RID;
	private int keyID;
	/**
	 * Modulus, exponent and checksum are stored as given; nothing here checks them against each
	 * other.
	 */
	private String modul;
	private String exponent;
	private String checkSum;
	private String expDate;
	private int hashInd;
	private int arithInd;

	public String getRID() {
		return RID;
	}

	public void setRID(String RID) {
		this.RID = RID;
	}

	public int getKeyID() {
		return keyID;
	}

	public void setKeyID(int keyID) {
		this.keyID = keyID;
	}

	public String getModul() {
		return modul;
	}

	public void setModul(String modul) {
		this.modul = modul;
	}

	public String getExponent() {
		return exponent;
	}

	public void setExponent(String exponent) {
		this.exponent = exponent;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public int getHashInd() {
		return hashInd;
	}

	public void setHashInd(int hashInd) {
		this.hashInd = hashInd;
	}

	public int getArithInd() {
		return arithInd;
	}

	public void setArithInd(int arithInd) {
		this.arithInd = arithInd;
	}
}
