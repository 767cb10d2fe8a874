// Stand-in for the terminal SDK's EMV kernel data: the contactless and electronic cash limits of the selected application.
package com.landicorp.android.eptapi.emv.process.data;

public class PBOCParameter {
	private byte[] CVMLmt;
	private byte[] ECashLmt;
	private byte[] floorLmt;
	private byte[] transLmt;
	private byte[] TTQ;
	private byte ECashSup;
	private byte SMSup;

	public void setCVMLmt(byte[] CVMLmt) {
		this.CVMLmt = CVMLmt;
	}

	public void setECashLmt(byte[] ECashLmt) {
		this.ECashLmt = ECashLmt;
	}

	public void setFloorLmt(byte[] floorLmt) {
		this.floorLmt = floorLmt;
	}

	public void setTransLmt(byte[] transLmt) {
		this.transLmt = transLmt;
	}

	public void setTTQ(byte[] TTQ) {
		this.TTQ = TTQ;
	}

	public void setECashSup(byte ECashSup) {
		this.ECashSup = ECashSup;
	}

	public void setSMSup(byte SMSup) {
		this.SMSup = SMSup;
	}
}
