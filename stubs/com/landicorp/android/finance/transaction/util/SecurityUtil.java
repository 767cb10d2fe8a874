// Small working replacement for the finance library's DES helpers: single DES, ECB, of 8 bytes with an 8-byte key.
package com.landicorp.android.finance.transaction.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

	/** Encrypts 8 bytes of data under an 8-byte key; null if either is not 8 bytes. */
	public static byte[] des(byte[] key, byte[] data) {
		return crypt(Cipher.ENCRYPT_MODE, key, data);
	}

	/** Decrypts 8 bytes of data under an 8-byte key; null if either is not 8 bytes. */
	public static byte[] undes(byte[] key, byte[] data) {
		return crypt(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] crypt(int mode, byte[] key, byte[] data) {
		if (key == null || data == null || key.length != 8 || data.length != 8) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "DES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
