// Stand-in for the terminal SDK's EMV kernel data: the application the kernel selected.
package com.landicorp.android.eptapi.emv.process.data;

public class FinalSelectData {
	private final byte[] aid;

	public FinalSelectData(byte[] aid) {
		this.aid = aid;
	}

	public byte[] getAID() {
		return aid;
	}
}
