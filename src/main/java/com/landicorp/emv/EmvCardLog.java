/*
 * Collects the fields of one card log entry through setters. Most values are a string paired with
 * a boolean that records whether the entry carried that field, so a missing field can be told from
 * an empty one. tlv, tlvLen and serveType are strings with no flag, and is9Cexist is a flag with
 * no value field.
 */
package com.landicorp.emv;

/**
 * One transaction log entry read from the card.
 */
public class EmvCardLog {
	private String amt;
	private boolean amtExist;
	private String otherAmt;
	private boolean otherAmtExist;
	private String atc;
	private boolean atcExist;
	private String cntCode;
	private boolean cntCodeExist;
	private String curCode;
	/**
	 * The flags for currency, date and time are named curExist, dateExist and timeExist rather
	 * than after their value fields, so pair each setter by meaning, not by name.
	 */
	private boolean curExist;
	private String transDate;
	private boolean dateExist;
	private String transTime;
	private boolean timeExist;
	private String tlv;
	private String tlvLen;
	private String merchName;
	private boolean merchNameExist;
	private String serveType;
	private boolean is9Cexist;

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public void setAmtExist(boolean amtExist) {
		this.amtExist = amtExist;
	}

	public void setOtherAmt(String otherAmt) {
		this.otherAmt = otherAmt;
	}

	public void setOtherAmtExist(boolean otherAmtExist) {
		this.otherAmtExist = otherAmtExist;
	}

	public void setAtc(String atc) {
		this.atc = atc;
	}

	public void setAtcExist(boolean atcExist) {
		this.atcExist = atcExist;
	}

	public void setCntCode(String cntCode) {
		this.cntCode = cntCode;
	}

	public void setCntCodeExist(boolean cntCodeExist) {
		this.cntCodeExist = cntCodeExist;
	}

	public void setCurCode(String curCode) {
		this.curCode = curCode;
	}

	public void setCurExist(boolean curExist) {
		this.curExist = curExist;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public void setDateExist(boolean dateExist) {
		this.dateExist = dateExist;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public void setTimeExist(boolean timeExist) {
		this.timeExist = timeExist;
	}

	public void setTlv(String tlv) {
		this.tlv = tlv;
	}

	public void setTlvLen(String tlvLen) {
		this.tlvLen = tlvLen;
	}

	public void setMerchName(String merchName) {
		this.merchName = merchName;
	}

	public void setMerchNameExist(boolean merchNameExist) {
		this.merchNameExist = merchNameExist;
	}

	public void setServeType(String serveType) {
		this.serveType = serveType;
	}

	public void setIs9Cexist(boolean is9Cexist) {
		this.is9Cexist = is9Cexist;
	}
}
