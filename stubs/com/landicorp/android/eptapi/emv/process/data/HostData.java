// Stand-in for the terminal SDK's EMV kernel data: the host's answer, in binary state(1: 0 approved) auth flag(1) ARC(2).
package com.landicorp.android.eptapi.emv.process.data;

public class HostData {
	private byte state;
	private byte authFlag;
	private byte[] ARC = new byte[0];
	private byte[] IAC;
	private byte[] data;

	public void setARC(byte[] ARC) {
		this.ARC = ARC;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setAuthFlag(byte authFlag) {
		this.authFlag = authFlag;
	}

	public void setIAC(byte[] IAC) {
		this.IAC = IAC;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] toBinary() {
		byte[] out = new byte[4];
		out[0] = state;
		out[1] = authFlag;
		GPOParameter.put(out, 2, 2, ARC);
		return out;
	}
}
