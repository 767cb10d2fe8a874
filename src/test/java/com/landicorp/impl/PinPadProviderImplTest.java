/*
 * Tests PinPadProviderImpl's key loading, MAC, data encryption, PIN and text entry, and serial
 * main key injection under Robolectric, comparing results with values the test computes using the
 * JDK's DES and DESede ciphers. setUp logs in and initializes the pad before each test. loadKeys
 * loads MK as main key 1 and then loads work keys encrypted under MK, each with a KCV made by
 * encrypting eight zero bytes under the plain key. Calling loadKeys() again removes earlier work
 * keys, as calcMac and des returning null afterwards show. Key presses go through
 * Pinpad.pressKeys, and Rec records each key echo and each result in order.
 */
package com.landicorp.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landicorp.android.eptandapi.pinpad.Pinpad;
import com.landicorp.android.eptapi.device.SerialPort;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.entity.KeyInfo;
import com.landicorp.entity.PinPadConfig;
import com.landicorp.listener.PinPadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PinPadProviderImplTest {
	/**
	 * 16-byte keys (MK, PIN_KEY) use 3DES and 8-byte keys (MAC_KEY, TRACK_KEY) use single DES in
	 * ecb().
	 */
	public static final byte[] MK = hex("0123456789ABCDEFFEDCBA9876543210");
	static final byte[] PIN_KEY = hex("1C2D3E4F5A6B7C8D8D7C6B5A4F3E2D1C");
	static final byte[] MAC_KEY = hex("3132333435363738");
	public static final byte[] TRACK_KEY = hex("A1B2C3D4E5F60718");

	/** DES (8-byte key) or 3DES EDE (16-byte key), ECB, no padding. */
	static byte[] ecb(int mode, byte[] key, byte[] data) throws Exception {
		Cipher c;
		if (key.length == 8) {
			c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(key, "DES"));
		} else {
			// DESede needs 24 bytes, so a 16-byte key K1K2 is extended to K1K2K1 by copying its
			// first 8 bytes to the end.
			byte[] k = Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, k, 16, 8);
			c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(k, "DESede"));
		}
		return c.doFinal(data);
	}

	public static byte[] enc(byte[] key, byte[] data) throws Exception {
		return ecb(Cipher.ENCRYPT_MODE, key, data);
	}

	static byte[] hex(String s) {
		return BytesUtil.hexString2Bytes(s);
	}

	static byte[] xor(byte[] a, byte[] b) {
		// The result has a's length; b must be at least as long.
		byte[] r = a.clone();
		for (int i = 0; i < r.length; i++) {
			r[i] ^= b[i];
		}
		return r;
	}

	static KeyInfo key(int type, byte[] data, byte[] kcv) {
		KeyInfo k = new KeyInfo();
		k.setKeyType(type);
		// Every key here is loaded against main key index 1.
		k.setmKeyIndex(1);
		k.setKeyData(data);
		k.setKcvValue(kcv);
		return k;
	}

	/** Loads a work key encrypted under MK with its right KCV: the result of loadKey. */
	static int loadWork(int type, byte[] plain) throws Exception {
		// The KCV is the full 8-byte encryption of zeros under the plain key; the loaded data is
		// the key encrypted under MK.
		return PinPadProviderImpl.loadKey(key(type, enc(MK, plain), enc(plain, new byte[8])));
	}

	/** Formats the pad and loads MK as main key 1, then the work keys given as type, key, ... */
	public static void loadKeys(Object... work) throws Exception {
		assertEquals(0, PinPadProviderImpl.loadKey(key(1, MK, null)));
		for (int i = 0; i < work.length; i += 2) {
			assertEquals(0, loadWork((Integer) work[i], (byte[]) work[i + 1]));
		}
	}

	static class Rec implements PinPadListener {
		final List<String> events = new ArrayList<String>();

		public synchronized void onInputResult(int result, byte[] pinBlock) {
			// A null block prints as "null" and an empty block as nothing after the colon.
			events.add(result + ":" + (pinBlock == null ? "null" : BytesUtil.bytes2HexString(pinBlock)));
		}

		public synchronized void onSendKey(int len, int key) {
			events.add("key " + len + "," + key);
		}

		synchronized List<String> events() {
			return new ArrayList<String>(events);
		}
	}

	static String ascii(String s) {
		// The hex of the string's bytes, used to compare results that come back as text such as
		// "13".
		return BytesUtil.bytes2HexString(s.getBytes());
	}

	@Before
	public void setUp() {
		PinPadProviderImpl.loginDevice(RuntimeEnvironment.getApplication());
		PinPadProviderImpl.initPinpad();
	}

	@Test
	public void showContentAndClearScreen() {
		Pinpad pad = PinPadProviderImpl.getInstance();
		PinPadProviderImpl.showContent(1, "PLEASE INPUT");
		PinPadProviderImpl.showContent(2, "AMOUNT 1.00");
		assertEquals("PLEASE INPUT", pad.shownLine(1));
		PinPadProviderImpl.clearScr(1);
		assertNull(pad.shownLine(1));
		assertEquals("AMOUNT 1.00", pad.shownLine(2));
	}

	@Test
	public void loadKeyChecksEachWorkKeyByItsKcv() throws Exception {
		loadKeys();
		// Indexed by work key type: 2 is the PIN key, 3 the MAC key, 4 the track key.
		byte[][] plain = {null, null, PIN_KEY, MAC_KEY, TRACK_KEY};
		for (int type = 2; type <= 4; type++) {
			byte[] kcv = enc(plain[type], new byte[8]);
			assertEquals(0, PinPadProviderImpl.loadKey(key(type, enc(MK, plain[type]), kcv)));
			// Changing one bit of the KCV, leaving the KCV out, or leaving the key data out
			// (below) each make loadKey return -1.
			kcv[0] ^= 1;
			assertEquals(-1, PinPadProviderImpl.loadKey(key(type, enc(MK, plain[type]), kcv)));
			assertEquals(-1, PinPadProviderImpl.loadKey(key(type, enc(MK, plain[type]), null)));
		}
		assertEquals(-1, PinPadProviderImpl.loadKey(key(2, null, hex("00000000"))));
		// the DES key needs no KCV; a work key under a main key never loaded fails
		assertEquals(0, PinPadProviderImpl.loadKey(key(5, enc(MK, TRACK_KEY), null)));
		// Main key 7 was never loaded, so this load fails. The first four KCV bytes of the PIN key
		// still match slot 100 afterwards.
		assertFalse(PinPadProviderImpl.loadWorkKey(7, 2, 100, enc(MK, PIN_KEY)));
		assertTrue(PinPadProviderImpl.calcKCV(100, Arrays.copyOf(enc(PIN_KEY, new byte[8]), 4)));
	}

	@Test
	public void calcMacEcbAndCbc() throws Exception {
		loadKeys(3, MAC_KEY);
		byte[] msg = "0200 MAC message of 29 bytes".getBytes();
		// ECB: xor of the 8-byte blocks as hex; its left half encrypted, xor the right half, encrypted again
		byte[] x = new byte[8];
		for (int i = 0; i < msg.length; i++) {
			x[i % 8] ^= msg[i];
		}
		String h = BytesUtil.bytes2HexString(x);
		byte[] r = enc(MAC_KEY, xor(enc(MAC_KEY, h.substring(0, 8).getBytes()), h.substring(8).getBytes()));
		assertEquals(BytesUtil.bytes2HexString(r).substring(0, 8), new String(PinPadProviderImpl.calcMac(1, 0, msg)));
		// CBC over all but the last 8 bytes (the MAC field), zero padded
		byte[] block = new byte[8];
		// The expected value CBC-encrypts up to msg.length - 8, and copyOf zero-pads the last
		// partial block to 8 bytes.
		for (int i = 0; i < msg.length - 8; i += 8) {
			block = enc(MAC_KEY, xor(block, Arrays.copyOf(Arrays.copyOfRange(msg, i, Math.min(i + 8, msg.length - 8)), 8)));
		}
		assertArrayEquals(block, PinPadProviderImpl.calcMac(1, 1, msg));
		// A mode of 2 and a null message each give fixed text rather than null; the null below
		// comes from the missing MAC key.
		assertEquals("00000000", new String(PinPadProviderImpl.calcMac(1, 2, msg)));
		assertEquals("1111111111111111", new String(PinPadProviderImpl.calcMac(1, 0, null)));
		loadKeys();
		assertNull(PinPadProviderImpl.calcMac(1, 1, msg));
	}

	@Test
	public void desEncryptsTrackDataWithTheTrackKey() throws Exception {
		loadKeys(4, TRACK_KEY);
		byte[] track = hex("376222021234567890D49121200000000000");
		// The 18 track bytes are zero-padded to 24, three DES blocks, and must equal plain DES ECB
		// under the track key.
		assertArrayEquals(enc(TRACK_KEY, Arrays.copyOf(track, 24)),
				PinPadProviderImpl.des(2, 1, 0, Arrays.copyOf(track, 24)));
		loadKeys();
		assertNull(PinPadProviderImpl.des(2, 1, 0, new byte[8]));
	}

	@Test
	public void inputOnlinePinGivesTheFormat0PinBlockAndCancels() throws Exception {
		loadKeys(2, PIN_KEY);
		Pinpad pad = PinPadProviderImpl.getInstance();
		Rec rec = new Rec();
		PinPadProviderImpl.inputOnlinePin(60, "400000123456", 1, 0, rec);
		// Key 101 removes the 9 and is echoed as code 8 at length 2. The first 13, at length 3,
		// gives no event, and the 13 at length 4 confirms PIN 1234 against the 12 PAN digits
		// padded with 0000.
		pad.pressKeys('1', '2', '9', 101, '3', 13, '4', 13);
		byte[] block = enc(PIN_KEY, xor(hex("041234FFFFFFFFFF"), hex("0000400000123456")));
		assertEquals(Arrays.asList("key 1,49", "key 2,50", "key 3,57", "key 2,8", "key 3,51", "key 4,52",
				"0:" + BytesUtil.bytes2HexString(block)), rec.events());
		assertFalse(pad.isInputing());
		// the card number is never logged
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("400000123456"));
		}

		rec = new Rec();
		PinPadProviderImpl.inputOnlinePin(60, "400000123456", 1, 0, rec);
		// Key 27 is echoed and then cancels, reporting a non-zero result with an empty block; the
		// '2' pressed after it records nothing.
		pad.pressKeys('1', 27, '2');
		assertEquals(Arrays.asList("key 1,49", "key 1,27", "-16711686:"), rec.events());

		loadKeys();
		rec = new Rec();
		// Without a PIN key the entry reports one non-zero result immediately, without waiting for
		// keys.
		PinPadProviderImpl.inputOnlinePin(60, "400000123456", 1, 0, rec);
		assertEquals(1, rec.events().size());
		assertTrue(rec.events().get(0).startsWith("-16711935:"));
	}

	@Test
	public void pinEntryTimesOutAsConfigured() throws Exception {
		loadKeys(2, PIN_KEY);
		PinPadConfig cfg = new PinPadConfig();
		cfg.setmKeyIndex(1);
		cfg.setSupportPinLen("4,6");
		// A one-second timeout makes the entry end by itself with a single result event; the loop
		// polls for up to five seconds.
		cfg.setTimeout(1);
		PinPadProviderImpl.config(cfg);
		Rec rec = new Rec();
		PinPadProviderImpl.inputOnlinePin(60, "400000123456", 1, 0, rec);
		long end = System.currentTimeMillis() + 5000;
		while (rec.events().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList("-16711695:" + ascii("65281")), rec.events());
		// Resets the pad so the one-second timeout does not stay configured.
		PinPadProviderImpl.initPinpad();
	}

	@Test
	public void inputTextConfirmsOnlyAtAnAllowedLength() throws Exception {
		loadKeys(2, PIN_KEY);
		Rec rec = new Rec();
		PinPadProviderImpl.inputText(1, rec);
		PinPadProviderImpl.getInstance().pressKeys('5', '6', 13);
		// Enter at two digits is reported as a result with the text "13", but entry goes on; at
		// four digits Enter is reported again and then followed by the PIN block of 5678.
		assertEquals(Arrays.asList("key 1,53", "key 2,54", "0:" + ascii("13")), rec.events());
		PinPadProviderImpl.getInstance().pressKeys('7', '8', 13);
		byte[] block = enc(PIN_KEY, xor(hex("045678FFFFFFFFFF"), hex("1234567891112220")));
		assertEquals(Arrays.asList("key 1,53", "key 2,54", "0:" + ascii("13"), "key 3,55", "key 4,56",
				"0:" + ascii("13"), "0:" + BytesUtil.bytes2HexString(block)), rec.events());
	}

	/** 0x02, key index, key halves encrypted under "STARTSSD", check value, ETX, LRC. */
	static byte[] packet(int index, byte[] mainKey, boolean goodCheck) throws Exception {
		byte[] tmp = "STARTSSD".getBytes();
		byte[] k1 = enc(tmp, Arrays.copyOfRange(mainKey, 0, 8));
		byte[] keys = k1;
		// For a single key the check value is ASCII "00000000" encrypted under the encrypted key;
		// for a double key it is encrypted under both encrypted halves.
		byte[] check = enc(k1, "00000000".getBytes());
		if (mainKey.length == 16) {
			byte[] k2 = enc(tmp, Arrays.copyOfRange(mainKey, 8, 16));
			keys = Arrays.copyOf(k1, 16);
			System.arraycopy(k2, 0, keys, 8, 8);
			check = enc(keys, "00000000".getBytes());
		}
		if (!goodCheck) {
			// A bad check flips one bit of the last check byte.
			check[7] ^= 1;
		}
		// Start byte, index, keys, 8-byte check, 03 and a final byte left at 0.
		byte[] p = new byte[2 + keys.length + 8 + 2];
		p[0] = 2;
		p[1] = (byte) index;
		System.arraycopy(keys, 0, p, 2, keys.length);
		System.arraycopy(check, 0, p, 2 + keys.length, 8);
		p[p.length - 2] = 3;
		return p;
	}

	@Test
	public void loadMkeyByCommLoadsTheInjectedMainKey() throws Exception {
		loadKeys();
		SerialPort.feed("COM1", packet(2, MK, true));
		// Reading the packet from COM1 returns 0 and writes 0200000301 back; a work key under main
		// index 3 then loads and passes its KCV check.
		assertEquals(0, PinPadProviderImpl.loadMkeyByComm(1));
		assertEquals("0200000301", BytesUtil.bytes2HexString(SerialPort.written("COM1")));
		assertTrue(PinPadProviderImpl.loadWorkKey(3, 2, 100, enc(MK, PIN_KEY)));
		assertTrue(PinPadProviderImpl.calcKCV(100, enc(PIN_KEY, new byte[8])));

		byte[] single = Arrays.copyOf(MK, 8);
		SerialPort.feed("COM2", packet(4, single, false));
		// A bad check value returns -1, writes nothing back to the port, and leaves no main key at
		// index 5 to load a work key under.
		assertEquals(-1, PinPadProviderImpl.loadMkeyByComm(2));
		assertEquals(0, SerialPort.written("COM2").length);
		assertFalse(PinPadProviderImpl.loadWorkKey(5, 2, 100, enc(single, PIN_KEY)));
	}
}
