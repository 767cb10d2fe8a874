// Stand-in for the terminal SDK's output buffer: the SDK writes bytes into it, the caller reads them.
package com.landicorp.android.eptapi.utils;

public class BytesBuffer {
	private byte[] data = new byte[0];

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data == null ? new byte[0] : data;
	}
}
