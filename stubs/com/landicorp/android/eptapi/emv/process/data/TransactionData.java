// Stand-in for the terminal SDK's EMV kernel data: the outcome of a transaction: AC type (0 declined, 1 approved), issuer script result and PAN.
package com.landicorp.android.eptapi.emv.process.data;

public class TransactionData {
	private final int acType;
	private final byte[] scriptResult;
	private final byte[] pan;

	public TransactionData(int acType, byte[] scriptResult, byte[] pan) {
		this.acType = acType;
		this.scriptResult = scriptResult;
		this.pan = pan;
	}

	public int getACType() {
		return acType;
	}

	public byte[] getScriptResult() {
		return scriptResult;
	}

	public byte[] getPan() {
		return pan;
	}
}
