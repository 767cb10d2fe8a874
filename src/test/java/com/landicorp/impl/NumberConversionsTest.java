/*
 * Checks EmvProviderImpl's big-endian int and long conversions and PinPadProviderImpl's
 * two-digits-per-byte packing with fixed values.
 */
package com.landicorp.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberConversionsTest {
	@Test
	public void intAndLongAreBigEndian() {
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78 }, EmvProviderImpl.intToByte4(0x12345678));
		byte[] at1 = new byte[5];
		// Writing at offset 1 of a 5-byte array checks that byte4ToInt reads from the given
		// offset.
		System.arraycopy(EmvProviderImpl.intToByte4(0xCAFEBABE), 0, at1, 1, 4);
		assertEquals(0xCAFEBABE, EmvProviderImpl.byte4ToInt(at1, 1));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, (byte) 0x88 },
				EmvProviderImpl.long2Bytes(0x0102030405060788L));
		// The round trip of -2 checks that the sign survives the conversion.
		assertEquals(-2L, EmvProviderImpl.bytes2Long(EmvProviderImpl.long2Bytes(-2L)));
	}

	@Test
	public void pinBlockDigitsPackTwoToAByte() {
		// An odd-length "123" is padded on the left with a zero nibble, giving 01 23; hex letters
		// pack as their nibble values.
		assertArrayEquals(new byte[] { 0x01, 0x23 }, PinPadProviderImpl.ascii2Bcd("123"));
		assertArrayEquals(new byte[] { 0x12, (byte) 0xAB }, PinPadProviderImpl.ascii2Bcd("12AB"));
		assertNull(PinPadProviderImpl.ascii2Bcd(null));
		assertEquals("0123FFAB", PinPadProviderImpl.bcd2Ascii(new byte[] { 0x01, 0x23, (byte) 0xFF, (byte) 0xAB }));
		// bcd2Ascii turns null into "", while ascii2Bcd returns null for null.
		assertEquals("", PinPadProviderImpl.bcd2Ascii(null));
	}
}
