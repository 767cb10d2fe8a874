/*
 * Tests BasicProviderImpl and BeepSound on Robolectric. DeviceService.getHolder tells which
 * package is logged in, Beeper.takeBeeps returns and clears the beep durations made so far, and
 * RFCardReader.isLedOn reports each LED. Each test starts logged out, freshly initialised and with
 * no beeps recorded. The main looper is advanced by hand to reach delayed beeps and LED blinks.
 */
package com.landicorp.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.Beeper;
import com.landicorp.android.eptapi.device.RFCardReader;
import com.landicorp.android.eptapi.utils.SystemInfomation;
import com.landicorp.entity.BasicInfo;
import com.landicorp.util.BeepSound;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BasicProviderImplTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final RFCardReader rf = RFCardReader.getInstance();

	@Before
	public void setUp() {
		// Every media source reports a 100 ms length and no preparation delay, so the beep sounds
		// can be prepared without real files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Clearing the holder before initial means initial itself must log in, which the first
		// test checks; takeBeeps then drops any beeps made during setup.
		DeviceService.setHolder(null);
		BasicProviderImpl.initial(ctx);
		Beeper.takeBeeps();
	}

	@After
	public void tearDown() {
		DeviceService.setHolder(null);
		// The LED blinking goes on repeating, so it is stopped to keep one test's blinking out of
		// the next.
		BasicProviderImpl.ledWork.stop();
	}

	/**
	 * Runs the main looper's tasks that fall due within ms.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void initialResetAndLoginDeviceLogIntoTheDeviceService() throws Exception {
		assertEquals(ctx.getPackageName(), DeviceService.getHolder());
		BasicProviderImpl.reset(ctx); // logs out, then in twice
		assertEquals(ctx.getPackageName(), DeviceService.getHolder());
		BasicProviderImpl.beep(0); // the sounds were loaded again
		assertEquals(asList(250), Beeper.takeBeeps());
		DeviceService.logout();
		PinPadProviderImpl.loginDevice(ctx);
		assertEquals(ctx.getPackageName(), DeviceService.getHolder());
	}

	@Test
	public void getBasicInfoGivesIdentityAndCertificationByModel() {
		// Certification depends on the model: P990 gives 3072, P950 gives 3242 and X7 gives 3218.
		// Vendor is Build.MANUFACTURER and the version code is 1.
		SystemInfomation.setDeviceInfo("SN0001", "P990", "2.0.1", "PP0001");
		BasicInfo info = BasicProviderImpl.getBasicInfo();
		assertEquals(asList("SN0001", "P990", "3072", Build.MANUFACTURER, 1, "PP0001"), asList(info.getSn(),
				info.getModel(), info.getCertification(), info.getVendor(), info.getVersionCode(), info.getPinpadSn()));
		SystemInfomation.setDeviceInfo("SN0002", "P950", "2.0.1", "PP0002");
		assertEquals("3242", BasicProviderImpl.getBasicInfo().getCertification());
		SystemInfomation.setDeviceInfo("SN0003", "X7", "2.0.1", "PP0003");
		assertEquals("3218", BasicProviderImpl.getBasicInfo().getCertification());
	}

	@Test
	public void beepPlaysTheSoundAndDrivesTheBeeper() throws Exception {
		// Each listener receives the MediaPlayer that BeepSound prepared for the single or the
		// double sound; preparing makes no beeper call.
		MediaPlayer[] players = new MediaPlayer[2];
		BeepSound.beep(mp -> players[0] = mp);
		BeepSound.doubleBeep(mp -> players[1] = mp);
		idle(300);
		assertNotNull(players[0]);
		assertNotNull(players[1]);
		assertNotSame(players[0], players[1]);
		assertTrue(Beeper.takeBeeps().isEmpty());

		// beep(0) plays the single sound with one 250 ms tone; beep(1) to beep(3) play the double
		// sound with two 200 ms tones 250 ms apart; beep(4) plays nothing.
		BasicProviderImpl.beep(0);
		assertTrue(players[0].isPlaying());
		assertFalse(players[1].isPlaying());
		idle(300);
		assertEquals(asList(250), Beeper.takeBeeps());
		for (int n = 1; n <= 3; n++) {
			BasicProviderImpl.beep(n);
			assertTrue(players[1].isPlaying());
			assertFalse(players[0].isPlaying());
			assertEquals(asList(200), Beeper.takeBeeps());
			idle(300); // the second beep, 250 ms later
			assertEquals(asList(200), Beeper.takeBeeps());
		}
		BasicProviderImpl.beep(4);
		assertFalse(players[0].isPlaying() || players[1].isPlaying());
		idle(300);
		assertTrue(Beeper.takeBeeps().isEmpty());
	}

	@Test
	public void longBeepMutesTheBeeperOfBeepForOneSecond() {
		// longBeep gives two 200 ms tones, then beep makes no tone 300 ms in and one 250 ms tone
		// 1000 ms in.
		BeepSound.longBeep();
		idle(300);
		assertEquals(asList(200, 200), Beeper.takeBeeps());
		BeepSound.beep();
		assertTrue(Beeper.takeBeeps().isEmpty());
		idle(700);
		BeepSound.beep();
		assertEquals(asList(250), Beeper.takeBeeps());
	}

	@Test
	public void setLedBlinksTheContactlessLeds() {
		BasicProviderImpl.setLed((byte) 0x01); // LED index 3
		assertTrue(rf.isLedOn(3));
		idle(2200); // the first run switches on again, then on for 200 ms
		assertFalse(rf.isLedOn(3));
		// The LED went on at 2000 ms and off at 2200 ms, stays off for 2000 ms and comes on again
		// exactly at 4200 ms, so each cycle is 200 ms on and 2000 ms off.
		idle(1999);
		assertFalse(rf.isLedOn(3));
		idle(1);
		assertTrue(rf.isLedOn(3));
		BasicProviderImpl.setLed((byte) 0x0F); // same period: the running cycle takes all four
		idle(200);
		assertEquals(asList(false, false, false, false), leds());
		idle(2000);
		assertEquals(asList(true, true, true, true), leds());
		DeviceService.setHolder("other.app"); // no login, no change
		idle(200);
		assertEquals(asList(true, true, true, true), leds());
		DeviceService.setHolder(null);
		BasicProviderImpl.setLed((byte) 0x00); // all off, never on
		idle(2200);
		assertEquals(asList(false, false, false, false), leds());
		idle(2000);
		assertEquals(asList(false, false, false, false), leds());
	}

	private java.util.List<Boolean> leds() {
		return asList(rf.isLedOn(0), rf.isLedOn(1), rf.isLedOn(2), rf.isLedOn(3));
	}
}
