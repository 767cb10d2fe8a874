// Stand-in for the terminal SDK's EMV kernel data: the terminal parameters of the selected application.
package com.landicorp.android.eptapi.emv.process.data;

/**
 * The setters keep values that nothing in this stub reads: EMVL2Process.setBaseParameter ignores
 * the object, while the SDK's kernel applies these terminal parameters.
 */
public class BaseParameter {
	private byte tmType;
	private byte[] tmCap;
	private byte[] tmCapAd;
	private byte[] cntCode;
	private byte[] curCode;
	private byte[] TAC_Default;
	private byte[] TAC_Denial;
	private byte[] TAC_Online;
	private byte[] floorLmt;
	private byte[] randLmt;
	private byte randPer;
	private byte randPerMax;
	private byte[] RFU;

	public void setTmType(byte tmType) {
		this.tmType = tmType;
	}

	public void setTmCap(byte[] tmCap) {
		this.tmCap = tmCap;
	}

	public void setTmCapAd(byte[] tmCapAd) {
		this.tmCapAd = tmCapAd;
	}

	public void setCntCode(byte[] cntCode) {
		this.cntCode = cntCode;
	}

	public void setCurCode(byte[] curCode) {
		this.curCode = curCode;
	}

	public void setTAC_Default(byte[] TAC_Default) {
		this.TAC_Default = TAC_Default;
	}

	public void setTAC_Denial(byte[] TAC_Denial) {
		this.TAC_Denial = TAC_Denial;
	}

	public void setTAC_Online(byte[] TAC_Online) {
		this.TAC_Online = TAC_Online;
	}

	public void setFloorLmt(byte[] floorLmt) {
		this.floorLmt = floorLmt;
	}

	public void setRandLmt(byte[] randLmt) {
		this.randLmt = randLmt;
	}

	public void setRandPer(byte randPer) {
		this.randPer = randPer;
	}

	public void setRandPerMax(byte randPerMax) {
		this.randPerMax = randPerMax;
	}

	public void setRFU(byte[] RFU) {
		this.RFU = RFU;
	}
}
