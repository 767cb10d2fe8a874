/*
 * Checks that EMVTransDataConstrants.initEMVTransData turns a Bundle of transaction fields into
 * byte and int fields. It then checks that keys left out of the Bundle come back as 0.
 */
package com.landicorp.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EMVTransDataConstrantsTest {
	@Test
	public void initEMVTransDataConvertsTheBundle() {
		Bundle b = new Bundle();
		b.putInt(EMVTransDataConstrants.PROCTYPE, EMVTransDataConstrants.QUICK_PASS);
		b.putString(EMVTransDataConstrants.SEQNO, "001234");
		b.putString(EMVTransDataConstrants.TRANSAMT, "100");
		b.putString(EMVTransDataConstrants.CASHBACKAMT, "0");
		b.putString(EMVTransDataConstrants.TRANSDATE, "20240131");
		b.putString(EMVTransDataConstrants.TRANSTIME, "235959");
		b.putString(EMVTransDataConstrants.MERNAME, "Shop");
		b.putString(EMVTransDataConstrants.MERID, "M01");
		b.putString(EMVTransDataConstrants.TERMID, "T01");
		b.putByte(EMVTransDataConstrants.B9C, (byte) 0x31);
		b.putBoolean(EMVTransDataConstrants.ISSUPPORTEC, true);
		b.putInt(EMVTransDataConstrants.CHANNELTYPE, EMVTransDataConstrants.CONTACTLESS);
		b.putInt(EMVTransDataConstrants.MKEYIDX, 3);
		EMVTransDataConstrants d = EMVTransDataConstrants.initEMVTransData(b);
		assertEquals(EMVTransDataConstrants.QUICK_PASS, d.getProcType());
		// Only the first four characters of the sequence number are kept, as text bytes, so
		// "001234" is expected as the bytes of "0012".
		assertArrayEquals("0012".getBytes(), d.getPosSer());
		// Amounts are expected packed as BCD, padded on the left to an even digit count: "100"
		// gives 01 00 and "0" gives 00.
		assertArrayEquals(new byte[] { 0x01, 0x00 }, d.getTransAmt());
		assertArrayEquals(new byte[] { 0x00 }, d.getCashbackAmt());
		// The eight-digit date loses its first two digits and the six-digit time is packed as it
		// is, each into three BCD bytes.
		assertArrayEquals(new byte[] { 0x24, 0x01, 0x31 }, d.getTransDate());
		assertArrayEquals(new byte[] { 0x23, 0x59, 0x59 }, d.getTransTime());
		assertEquals("Shop|M01|T01", new String(d.getMerName()) + "|" + new String(d.getMerId()) + "|"
				+ new String(d.getTermId()));
		// The B9C byte 0x31 comes back as transType 49, and the boolean and the channel come back
		// as ints, with true as 1.
		assertEquals("49,1,1,3", d.getTransType() + "," + d.getIsSupportEC() + "," + d.getChannelType() + ","
				+ d.getMKeyIdx());

		// The copy drops four keys but keeps the amounts and names, so each missing key is shown
		// to default to 0 without failing.
		Bundle few = new Bundle(b);
		few.remove(EMVTransDataConstrants.PROCTYPE);
		few.remove(EMVTransDataConstrants.B9C);
		few.remove(EMVTransDataConstrants.ISSUPPORTEC);
		few.remove(EMVTransDataConstrants.CHANNELTYPE);
		d = EMVTransDataConstrants.initEMVTransData(few);
		assertEquals("0,0,0,0", d.getProcType() + "," + d.getTransType() + "," + d.getIsSupportEC() + ","
				+ d.getChannelType());
	}
}
