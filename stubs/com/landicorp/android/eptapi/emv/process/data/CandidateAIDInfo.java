// Stand-in for the terminal SDK's EMV kernel data: an application of the card offered for selection (AID and its name).
package com.landicorp.android.eptapi.emv.process.data;

public class CandidateAIDInfo {
	private final byte[] aid;
	private final byte[] label;

	public CandidateAIDInfo(byte[] aid, byte[] label) {
		this.aid = aid;
		this.label = label;
	}

	public byte[] getAID() {
		return aid;
	}

	/** The preferred name is the name; an application with an empty name carries none. */
	public byte[] getAPN() {
		return label.length == 0 ? null : label;
	}

	public byte[] getAppLabel() {
		return label;
	}

	public byte[] getAppName() {
		return label;
	}
}
