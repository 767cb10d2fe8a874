package com.landicorp.util;

/**
 * Hex, BCD and string conversions. Hex text is written in lower case; hex and BCD text is read in
 * either case.
 */
public class ByteUtils {

	public static String byteArray2HexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(b & 0x0F, 16));
		}
		return sb.toString();
	}

	public static String toHexString(byte[] data) {
		return byteArray2HexString(data);
	}

	/**
	 * Two hex digits a byte; an odd count gets a leading 0, so "7c00" gives 7C 00 and "123" gives
	 * 01 23.
	 */
	public static byte[] hexString2ByteArray(String hex) {
		if (hex == null) {
			return null;
		}
		if ((hex.length() & 1) == 1) {
			hex = "0" + hex;
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	public static byte[] str2Bcd(String str) {
		return hexString2ByteArray(str);
	}

	/**
	 * Packs decimal digits two to a byte, left-padded to an even count: "100" gives 01 00.
	 */
	public static byte[] toBCDDataBytes(String digits) {
		return hexString2ByteArray(digits);
	}

	public static String toBCDString(byte[] bcd) {
		return byteArray2HexString(bcd);
	}

	public static byte hexChar2Byte(char c) {
		return (byte) Character.digit(c, 16);
	}

	public static byte[] getBytes(String str) {
		return str == null ? null : str.getBytes();
	}

	/**
	 * Hex text to the characters it encodes: "3230" gives "20".
	 */
	public static String Hex2String(String hex) {
		return new String(hexString2ByteArray(hex));
	}

	/**
	 * The BCD digits without their leading zeros, kept at least minLen digits long: 00 00 01 23
	 * with 2 gives "123", 00 00 00 05 gives "05".
	 */
	public static String toPlanString(byte[] bcd, int minLen) {
		String digits = byteArray2HexString(bcd).replaceFirst("^0+", "");
		while (digits.length() < minLen) {
			digits = "0" + digits;
		}
		return digits;
	}
}
