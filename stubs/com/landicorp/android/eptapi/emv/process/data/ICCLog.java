// Stand-in for the terminal SDK's EMV kernel data: one transaction log entry of the card (the stand-in cards keep none).
package com.landicorp.android.eptapi.emv.process.data;

/**
 * No setter or constructor fills the fields, so each getter gives null or 0, and getICCLog here
 * never adds entries, unlike the SDK, which reads the card's log.
 */
public class ICCLog {
	private byte[] amount;
	private int amtFlg;
	private byte[] amountOth;
	private int amtOthFlg;
	private byte[] ATC;
	private int ATCFlg;
	private byte[] cntCode;
	private int cntCFlg;
	private byte[] curCode;
	private int curCFlg;
	private byte[] date;
	private int dateFlg;
	private byte[] time;
	private int timeFlg;
	private byte[] TLV;
	private byte[] mchName;
	private int mchFlg;
	private byte[] serveType;
	private int sevFlg;

	public byte[] getAmount() {
		return amount;
	}

	public int getAmtFlg() {
		return amtFlg;
	}

	public byte[] getAmountOth() {
		return amountOth;
	}

	public int getAmtOthFlg() {
		return amtOthFlg;
	}

	public byte[] getATC() {
		return ATC;
	}

	public int getATCFlg() {
		return ATCFlg;
	}

	public byte[] getCntCode() {
		return cntCode;
	}

	public int getCntCFlg() {
		return cntCFlg;
	}

	public byte[] getCurCode() {
		return curCode;
	}

	public int getCurCFlg() {
		return curCFlg;
	}

	public byte[] getDate() {
		return date;
	}

	public int getDateFlg() {
		return dateFlg;
	}

	public byte[] getTime() {
		return time;
	}

	public int getTimeFlg() {
		return timeFlg;
	}

	public byte[] getTLV() {
		return TLV;
	}

	public byte[] getMchName() {
		return mchName;
	}

	public int getMchFlg() {
		return mchFlg;
	}

	public byte[] getServeType() {
		return serveType;
	}

	public int getSevFlg() {
		return sevFlg;
	}
}
