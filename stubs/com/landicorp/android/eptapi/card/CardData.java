// Stand-in data of a chip card presented to the terminal SDK stand-in: what the EMV kernel stand-in reads from it.
package com.landicorp.android.eptapi.card;
public class CardData {
	public byte[] atr = {0x3B, 0x00};
	/** Applications on the card: {AID hex, label}. */
	public final java.util.List<String[]> apps = new java.util.ArrayList<String[]>();
	/** PAN digits (tag 5A). */
	public String pan;
	/** CA public key index (tag 8F). */
	public int caIndex;
	/** Cardholder verification the card asks for: 1 offline PIN, 2 online PIN, 17 certificate. */
	public int cvm;
	public int certType;
	public byte[] cert;
	/** Other card tags by uppercase hex tag, e.g. "82", "9F36", "9F26". */
	public final java.util.Map<String, byte[]> tags = new java.util.HashMap<String, byte[]>();
}
