// Stand-in for the terminal SDK's EMV kernel data: the cardholder verification the card asks for (1 offline PIN, 2 online PIN, 17 certificate).
package com.landicorp.android.eptapi.emv.process.data;

public class CVMData {
	private final int cvm;
	private final int certType;
	private final byte[] cert;
	private final int pinTimes;

	public CVMData(int cvm, int certType, byte[] cert, int pinTimes) {
		this.cvm = cvm;
		this.certType = certType;
		this.cert = cert;
		this.pinTimes = pinTimes;
	}

	public int getCVM() {
		return cvm;
	}

	public int getCertType() {
		return certType;
	}

	public byte[] getCert() {
		return cert;
	}

	public int getPINTimes() {
		return pinTimes;
	}
}
