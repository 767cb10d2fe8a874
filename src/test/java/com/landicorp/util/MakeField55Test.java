/*
 * Checks the four field strings MakeField55 builds after an approved EMV flow set up by
 * EmvProviderImplTest, each compared as a concatenation of TLVs in a fixed tag order.
 */
package com.landicorp.util;

import static org.junit.Assert.assertEquals;

import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.eptapi.utils.SystemInfomation;
import com.landicorp.impl.EmvProviderImplTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeField55Test {
	/** One BER-TLV with a one-byte length. */
	static String tlv(String tag, String value) {
		// The length is the value's hex digit count halved, written as two hex digits, so it fits
		// values up to 255 bytes: tlv("9F37", "12345678") gives 9F370412345678.
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	@Test
	public void fieldsAfterAnApprovedTransactionHoldTheCardAndTerminalTags() throws Exception {
		EmvProviderImplTest.prepare();
		EmvProviderImplTest.approvedCompleteFlow();
		// The serial number's bytes as hex become the 9F1E value, so that TLV's length follows the
		// device's serial.
		String sn = BytesUtil.bytes2HexString(SystemInfomation.getDeviceInfo().getSerialNo().getBytes());
		String tx64 = tlv("9F33", "E0C9C8") + tlv("9F37", "12345678") + tlv("9F1E", sn) + tlv("95", "0000048000")
				+ tlv("9F26", "1122334455667788") + tlv("9F10", "07010103A0A000") + tlv("9F36", "0012")
				+ tlv("82", "7C00") + tlv("9F1A", "0156") + tlv("DF31", "0000000000") + tlv("9A", "240315");
		assertEquals(tx64, MakeField55.getTX64Value());
		// The TC update value is the TX64 value with tags 50 and 84 appended.
		assertEquals(tx64 + tlv("50", "435245444954") + tlv("84", "A000000333010102"), MakeField55.getTCUpdateValue());
		// The reverse field reuses five of the same TLVs in its own order.
		assertEquals(tlv("95", "0000048000") + tlv("9F1E", sn) + tlv("9F36", "0012") + tlv("9F10", "07010103A0A000")
				+ tlv("DF31", "0000000000"), MakeField55.getReverseField());
		// 9C is always 00; 9F03, 9F74, 9F09 and 9F63 are absent and left out
		assertEquals(tlv("9F26", "1122334455667788") + tlv("9F27", "80") + tlv("9F10", "07010103A0A000")
				+ tlv("9F37", "12345678") + tlv("9F36", "0012") + tlv("95", "0000048000") + tlv("9A", "240315")
				+ tlv("9C", "00") + tlv("9F02", "000000000100") + tlv("5F2A", "0156") + tlv("82", "7C00")
				+ tlv("9F1A", "0156") + tlv("9F33", "E0C9C8") + tlv("9F34", "420300")
				+ tlv("9F35", "2200000000000000") + tlv("9F1E", sn) + tlv("84", "A000000333010102")
				+ tlv("9F41", "00000123"), MakeField55.getField55());
	}
}
