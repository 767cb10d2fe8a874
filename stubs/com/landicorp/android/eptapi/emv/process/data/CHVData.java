// Stand-in for the terminal SDK's EMV kernel data: the cardholder verification result, in binary state(1) then the offline PIN.
package com.landicorp.android.eptapi.emv.process.data;

public class CHVData {
	private byte state;
	private byte[] offPIN = new byte[0];

	public void setOffPIN(byte[] offPIN) {
		this.offPIN = offPIN;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public byte[] toBinary() {
		byte[] out = new byte[1 + offPIN.length];
		out[0] = state;
		System.arraycopy(offPIN, 0, out, 1, offPIN.length);
		return out;
	}
}
