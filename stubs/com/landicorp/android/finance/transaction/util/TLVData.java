// Small working replacement for the finance library's TLV item: one BER-TLV data object (tag, length, value).
package com.landicorp.android.finance.transaction.util;

import java.io.ByteArrayOutputStream;

public class TLVData {
	final String tag;
	final byte[] value;

	private TLVData(String tag, byte[] value) {
		this.tag = tag.toUpperCase();
		this.value = value;
	}

	/** tagHex: the tag's bytes in hex, either case, e.g. "9F26" or "95". */
	public static TLVData fromData(String tagHex, byte[] value) {
		return new TLVData(tagHex, value == null ? new byte[0] : value);
	}

	/** Tag bytes, then the length (one byte below 128, else 0x81 or 0x82 and one or two length bytes), then the value. */
	void writeTo(ByteArrayOutputStream out) {
		for (int i = 0; i < tag.length(); i += 2) {
			out.write(Integer.parseInt(tag.substring(i, i + 2), 16));
		}
		int len = value.length;
		if (len > 0xFF) {
			out.write(0x82);
			out.write(len >> 8);
		} else if (len > 0x7F) {
			out.write(0x81);
		}
		out.write(len & 0xFF);
		out.write(value, 0, len);
	}
}
