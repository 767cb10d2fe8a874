// Stand-in for the terminal SDK's EMV kernel data: the transaction's processing options, in binary amount(6) trace(4) date(3) time(3) type(1) GAC flag(1).
package com.landicorp.android.eptapi.emv.process.data;

public class GPOParameter {
	private byte[] amount = new byte[0];
	private byte[] trace = new byte[0];
	private byte[] date = new byte[0];
	private byte[] time = new byte[0];
	private byte serveType;
	private byte GACCtlFlag;

	public void setAmount(byte[] amount) {
		this.amount = amount;
	}

	public void setTrace(byte[] trace) {
		this.trace = trace;
	}

	public void setServeType(byte serveType) {
		this.serveType = serveType;
	}

	public void setDate(byte[] date) {
		this.date = date;
	}

	public void setTime(byte[] time) {
		this.time = time;
	}

	public void setGACCtlFlag(byte GACCtlFlag) {
		this.GACCtlFlag = GACCtlFlag;
	}

	public byte[] toBinary() {
		byte[] out = new byte[18];
		put(out, 0, 6, amount);
		put(out, 6, 4, trace);
		put(out, 10, 3, date);
		put(out, 13, 3, time);
		out[16] = serveType;
		out[17] = GACCtlFlag;
		return out;
	}

	/** Right-aligned in its len bytes: shorter values get leading zero bytes, longer ones keep their last bytes. */
	static void put(byte[] out, int off, int len, byte[] v) {
		int n = Math.min(len, v.length);
		System.arraycopy(v, v.length - n, out, off + len - n, n);
	}
}
