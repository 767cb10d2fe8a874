// Stand-in for the terminal SDK's EMV kernel data: what the kernel read from the card's records: PAN (BCD, F-padded), AID and CA public key index.
package com.landicorp.android.eptapi.emv.process.data;

public class RecordData {
	private final byte[] pan;
	private final byte[] aid;
	private final byte pubKIndex;

	public RecordData(byte[] pan, byte[] aid, byte pubKIndex) {
		this.pan = pan;
		this.aid = aid;
		this.pubKIndex = pubKIndex;
	}

	public byte[] getPan() {
		return pan;
	}

	public byte[] getAID() {
		return aid;
	}

	public byte getPubKIndex() {
		return pubKIndex;
	}
}
