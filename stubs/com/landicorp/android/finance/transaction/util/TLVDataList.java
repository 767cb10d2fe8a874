// Small working replacement for the finance library's TLV list: BER-TLV items kept in the order they were added.
package com.landicorp.android.finance.transaction.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TLVDataList {
	private final List<TLVData> items = new ArrayList<TLVData>();

	public void addTLV(TLVData data) {
		items.add(data);
	}

	/** Whether an item has this tag; the tag's hex is compared in either case. */
	public boolean contains(String tag) {
		for (TLVData item : items) {
			if (item.tag.equalsIgnoreCase(tag)) {
				return true;
			}
		}
		return false;
	}

	/** The items' encodings one after another. */
	public byte[] toBinary() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (TLVData item : items) {
			item.writeTo(out);
		}
		return out.toByteArray();
	}

	/** The whole list as uppercase hex, e.g. "9F2608..." ("" for an empty list). */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (byte b : toBinary()) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
