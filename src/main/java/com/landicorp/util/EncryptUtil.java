/*
 * Encrypts magnetic-stripe track data with the PIN pad. Both tracks are packed into one
 * length-prefixed hex string, turned into bytes and zero-padded to whole 8-byte blocks, and each
 * block is encrypted separately before hex output.
 */
package com.landicorp.util;

import com.landicorp.android.eptandapi.pinpad.Pinpad;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.impl.PinPadProviderImpl;

import java.util.Arrays;

public class EncryptUtil {
	/**
	 * 对磁道数据加密
	 *
	 * @param track2
	 *            第二磁道数据
	 * @param track3
	 *            第三磁道数据
	 *
	 * @return 加密后的十六进制字符串，PINPAD打开失败时返回null
	 */
	public static String encryptTrack(String track2, String track3) {
		LogS.e("Encrptutil", "track2 length:" + (track2 == null ? "null" : String.valueOf(track2.length())));
		LogS.e("Encrptutil", "track3 length:" + (track3 == null ? "null" : String.valueOf(track3.length())));
		// track2 and track3 must be non-null because equals is called on them; an empty string is
		// written as a zero length.
		String plaintext = "";

		// 第二磁道
		if (!track2.equals("")) {
			if(track2.contains("=")){
				track2=track2.replaceAll("=","D");
			}
			plaintext += String.format("%02d", track2.length());
			plaintext += track2;
		} else {
			plaintext += "00";
		}
		// 第三磁道
		if (!track3.equals("")) {
			plaintext += String.format("%03d", track3.length());
			plaintext += track3;
		} else {
			plaintext += "000";
		}
		// Example: track2 "1234=5678" with an empty track3 gives "09"+"1234D5678"+"000", which is
		// 14 hex digits and needs no F; that is 7 bytes, padded to one 8-byte block.
		if (plaintext.length() % 2 != 0) {
			plaintext += "F";
		}
		// 先转化成byte，然后把byte按照8填充
		byte[] trackTemp = BytesUtil.hexString2Bytes(plaintext);
		byte[] encTrack = null;
		if (trackTemp.length % 8 == 0) {
			encTrack = new byte[trackTemp.length];
		} else {
			encTrack = new byte[(trackTemp.length / 8 + 1) * 8];
		}
		System.arraycopy(trackTemp, 0, encTrack, 0, trackTemp.length);
		Pinpad pinpad = PinPadProviderImpl.getInstance();

		if (!pinpad.open()) {
			LogS.e("EncryptUtil", "PINPAD未打开不能使用");
			return null;
		}
		// Blocks are encrypted in place, so the output holds two hex characters per padded byte.
		for (int i = 0; i < encTrack.length / 8; i++) {
			byte[] tmp = Arrays.copyOfRange(encTrack, i * 8, i * 8 + 8);
			tmp = pinpad.encryptMagTrack(0, 116, tmp);
			System.arraycopy(tmp, 0, encTrack, i * 8, tmp.length);
		}
		pinpad.close();
		String m = BytesUtil.bytes2HexString(encTrack);
		LogS.e("EncryptUtil", "方式二出来的值：：" + m);
		return m;
	}
}
