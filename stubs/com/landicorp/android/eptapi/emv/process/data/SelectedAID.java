// Stand-in for the terminal SDK's EMV kernel data: the application the terminal chose; its binary form is the AID.
package com.landicorp.android.eptapi.emv.process.data;

public class SelectedAID {
	private byte[] aid = new byte[0];

	public void setAID(byte[] aid) {
		this.aid = aid;
	}

	public byte[] toBinary() {
		return aid.clone();
	}
}
