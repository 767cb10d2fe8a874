package com.landicorp.impl;

/**
 * A chip card found by the EMV flow: the card fields plus what the kernel reports about the card.
 */
public class CardInfo extends com.landicorp.entity.CardInfo {
	private String driverReference;
	private String referenceNo;
	private byte flashCardFlag;
	private byte unionQuickPass;
	private byte serviceCodeFlag;
	private String balance;

	public void setDriverReference(String driverReference) {
		this.driverReference = driverReference;
	}

	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public void setFlashCardFlag(byte flashCardFlag) {
		this.flashCardFlag = flashCardFlag;
	}

	public void setUnionQuickPass(byte unionQuickPass) {
		this.unionQuickPass = unionQuickPass;
	}

	public void setServiceCodeFlag(byte serviceCodeFlag) {
		this.serviceCodeFlag = serviceCodeFlag;
	}

	public String getBalance() {
		return balance;
	}
}
