// Stand-in for the terminal SDK's byte helpers: upper-case hex text, hex digits and amounts.
package com.landicorp.android.eptapi.utils;

public class BytesUtil {

	public static String bytes2HexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexString2Bytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		if ((hex.length() & 1) == 1) {
			hex = "0" + hex;
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (hex2byte(hex.charAt(2 * i)) << 4 | hex2byte(hex.charAt(2 * i + 1)));
		}
		return data;
	}

	public static int hex2byte(char c) {
		return Character.digit(c, 16);
	}

	/** Cents to a money text: "12345" gives "123.45", "5" gives "0.05". */
	public static String getMoneyFormat(String cents) {
		long value = Long.parseLong(cents);
		return String.format("%d.%02d", value / 100, value % 100);
	}
}
