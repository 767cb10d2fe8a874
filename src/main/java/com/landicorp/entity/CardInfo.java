package com.landicorp.entity;

/**
 * A card read by CardReaderProviderImpl: its tracks, the card number, expiry (YYMM) and service code
 * taken from track 2, and the reader type (MagCard, InsertCard or RFCard).
 */
public class CardInfo {
	private String track1;
	private String track2;
	private String track3;
	private String cardNo;
	private String expDate;
	private String serviceCode;
	private byte cardType;

	public String getTrack1() {
		return track1;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack3() {
		return track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public byte getCardType() {
		return cardType;
	}

	public void setCardType(byte cardType) {
		this.cardType = cardType;
	}
}
