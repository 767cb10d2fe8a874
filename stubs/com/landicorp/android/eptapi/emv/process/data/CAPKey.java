// Stand-in for the terminal SDK's EMV kernel data: a CA public key handed to the kernel.
package com.landicorp.android.eptapi.emv.process.data;

public class CAPKey {
	private byte[] exp;
	private byte[] expDate;
	private byte hashFlg;
	private byte[] hash;
	private byte[] mod;
	private byte[] rid;
	private byte index;

	public void setExp(byte[] exp) {
		this.exp = exp;
	}

	public void setExpDate(byte[] expDate) {
		this.expDate = expDate;
	}

	public void setHashFlg(byte hashFlg) {
		this.hashFlg = hashFlg;
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}

	public void setMod(byte[] mod) {
		this.mod = mod;
	}

	public void setRid(byte[] rid) {
		this.rid = rid;
	}

	public void setIndex(byte index) {
		this.index = index;
	}
}
