// Small working replacement for the finance library's field helpers: logs a buffer as hex.
package com.landicorp.android.finance.transaction.util;

import android.util.Log;

public class FieldTypeUtil {

	public static void logBuffer(String title, byte[] buffer) {
		StringBuilder sb = new StringBuilder();
		if (buffer != null) {
			for (byte b : buffer) {
				sb.append(String.format("%02X", b & 0xFF));
			}
		}
		Log.d("FieldTypeUtil", title + ": " + (buffer == null ? "null" : sb.toString()));
	}
}
