/*
 * Checks EncryptUtil.encryptTrack against a block encryption of the expected plain text under the
 * same track key, for two present tracks and for two empty ones.
 */
package com.landicorp.util;

import static com.landicorp.impl.PinPadProviderImplTest.TRACK_KEY;
import static com.landicorp.impl.PinPadProviderImplTest.enc;
import static com.landicorp.impl.PinPadProviderImplTest.loadKeys;
import static org.junit.Assert.assertEquals;

import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.impl.PinPadProviderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {

	@Test
	public void encryptTrackEncryptsBothTracksBlockByBlock() throws Exception {
		// The device is logged in and the pin pad set up before the track key is loaded.
		PinPadProviderImpl.loginDevice(RuntimeEnvironment.getApplication());
		PinPadProviderImpl.initPinpad();
		loadKeys(4, TRACK_KEY);
		String track2 = "6222021234567890123=4912120000000000";
		String track3 = "996222021234567890";
		// lengths 36 and 018, '=' as D, an F to make whole bytes, zeros to whole 8-byte blocks
		byte[] plain = Arrays.copyOf(BytesUtil.hexString2Bytes(
				"36" + "6222021234567890123D4912120000000000" + "018" + track3 + "F"), 32);
		// The plain text is 2 + 36 + 3 + 18 + 1 = 60 hex digits, or 30 bytes, and copyOf pads it
		// to 32 bytes, four 8-byte blocks.
		assertEquals(BytesUtil.bytes2HexString(enc(TRACK_KEY, plain)), EncryptUtil.encryptTrack(track2, track3));
		// absent tracks: lengths 00 and 000 only
		assertEquals(BytesUtil.bytes2HexString(enc(TRACK_KEY, BytesUtil.hexString2Bytes("00000F0000000000"))),
				EncryptUtil.encryptTrack("", ""));
	}
}
