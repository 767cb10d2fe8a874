/*
 * Tests CardReaderProviderImpl's static read API under Robolectric by starting a read, presenting
 * a card to the magnetic, chip or contactless reader singleton, and checking what the Result
 * listener received. The provider and the readers are shared static state, so read() calls
 * settle() before each new read and settleAfter() calls it after every test. settle() stops the
 * current search and waits for its timeout thread, so a timeout left over from one read cannot
 * report into a later read's listener. Some tests read the listener fields right after the card is
 * presented, and others wait with await().
 */
package com.landicorp.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.landicorp.android.eptapi.card.CardData;
import com.landicorp.android.eptapi.card.InsertCpuCardDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.device.InsertCardReader;
import com.landicorp.android.eptapi.device.MagCardReader;
import com.landicorp.android.eptapi.device.RFCardReader;
import com.landicorp.entity.CardInfo;
import com.landicorp.listener.CardReaderListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardReaderProviderImplTest {
	/**
	 * The reader singletons that the tests drive; they are the same objects the provider searches
	 * on.
	 */
	private final MagCardReader mag = MagCardReader.getInstance();
	private final InsertCardReader slot = InsertCardReader.getInstance();
	private final RFCardReader rf = RFCardReader.getInstance();
	/**
	 * One CardData shared by the tests that only need some card; assertSame on it proves the
	 * driver keeps that very object.
	 */
	private final CardData card = new CardData();

	/**
	 * Keeps the outcome of one read and counts the latch down on either callback, so await()
	 * returns true once any result has come in.
	 */
	static class Result implements CardReaderListener {
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Volatile because the callbacks may arrive on a reader or timeout thread while the test
		 * thread reads these fields.
		 */
		volatile CardInfo card;
		volatile String err;

		public void onReadCardSucc(CardInfo cardInfo) {
			card = cardInfo;
			done.countDown();
		}

		public void onReadCardErr(int readerType, int errorCode) {
			// Joins both values into "readerType,errorCode" so a test can check the pair with one
			// assertEquals.
			err = readerType + "," + errorCode;
			done.countDown();
		}

		boolean await(long ms) throws InterruptedException {
			// Returns false if no callback came within ms milliseconds.
			return done.await(ms, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Settles first so the previous read cannot end this one. The 1 passed to readCard is the
	 * value that timeoutStopsTheSearchesAndReportsIt sees expire within its 3000 ms wait.
	 */
	private static Result read(byte mode) throws InterruptedException {
		settle();
		Result r = new Result();
		CardReaderProviderImpl.readCard(1, mode, r);
		return r;
	}

	/** The timeout watch of a read outlives it; end it so that it reports to no later read. */
	@After
	public void settleAfter() throws InterruptedException {
		settle();
	}

	/**
	 * Matches the timeout threads by class name and joins each one for at most 2000 ms, so a
	 * thread that never ends cannot hang the suite.
	 */
	private static void settle() throws InterruptedException {
		CardReaderProviderImpl.stopReadCard();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("CardReaderProviderImpl$timeoutListener")) {
				t.join(2000);
			}
		}
	}

	@Test
	public void swipeTakesCardNumberExpiryAndServiceCodeFromTrack2() throws Exception {
		Result r = read(CardReaderProviderImpl.MagCard);
		// For track 2 "6222020000000001=25121010000", the card number is the part before '=', the
		// next four digits "2512" are the expiry and "101" is the service code; the card type
		// reads as 1.
		assertTrue(mag.swipe("B6222020000000001^TEST^2512", "6222020000000001=25121010000", "996222020000000001="));
		CardInfo c = r.card;
		assertEquals("6222020000000001=25121010000", c.getTrack2());
		assertEquals("6222020000000001|2512|101|1", c.getCardNo() + "|" + c.getExpDate() + "|" + c.getServiceCode()
				+ "|" + c.getCardType());
		assertFalse(mag.swipe(null, "1=2512101", null)); // the search ended with the card

		// A null track 1 reads back as "", and the expiry digits "0000" give a null expiry while
		// the service code "101" is still taken.
		r = read(CardReaderProviderImpl.MagCard);
		mag.swipe(null, "6222020000000002=0000101", null);
		assertEquals("|6222020000000002|null|101", r.card.getTrack1() + "|" + r.card.getCardNo() + "|"
				+ r.card.getExpDate() + "|" + r.card.getServiceCode());
	}

	@Test
	public void insertPowersUpTheChipAndKeepsItsDriver() throws Exception {
		Result r = read(CardReaderProviderImpl.MagCard);
		mag.swipe(null, "6222020000000001=25121010000", null);
		// The insert read starts right after a finished swipe read and must not carry its track 2,
		// card number or expiry.
		r = read(CardReaderProviderImpl.InsertCard);
		assertTrue(slot.insert(card));
		assertTrue(r.await(2000));
		assertEquals(CardReaderProviderImpl.InsertCard, r.card.getCardType());
		assertEquals("null|null|null", r.card.getTrack2() + "|" + r.card.getCardNo() + "|" + r.card.getExpDate());
		assertTrue(CardReaderProviderImpl.getDriver() instanceof InsertCpuCardDriver);
		assertSame(card, CardReaderProviderImpl.getDriver().getCardData());
	}

	@Test
	public void tapActivatesTypes2To5AndRefusesOthers() throws Exception {
		// A new CardData for each tap lets assertSame prove that the driver belongs to this tap
		// and not an earlier one.
		for (int type = 2; type <= 5; type++) {
			CardData tapped = new CardData();
			Result r = read(CardReaderProviderImpl.RFCard);
			assertTrue(rf.tap(tapped, type));
			assertTrue(r.await(2000));
			assertEquals(CardReaderProviderImpl.RFCard, r.card.getCardType());
			assertTrue(CardReaderProviderImpl.getDriver() instanceof RFDriver);
			assertSame(tapped, CardReaderProviderImpl.getDriver().getCardData());
		}
		Result r = read(CardReaderProviderImpl.RFCard);
		// Type 1 is outside 2..5, so the read reports the error "0,3" and no card.
		rf.tap(card, 1);
		assertEquals("0,3", r.err);
		assertNull(r.card);
	}

	@Test
	public void insertInCombinedModeStopsTheOtherSearches() throws Exception {
		// The three reader flags are ORed into one mode byte; the first card presented wins and
		// the other searches then refuse.
		Result r = read((byte) (CardReaderProviderImpl.MagCard | CardReaderProviderImpl.InsertCard
				| CardReaderProviderImpl.RFCard));
		assertTrue(slot.insert(card));
		assertFalse(mag.swipe(null, "6222020000000001=25121010000", null));
		assertFalse(rf.tap(card, 5));
		assertTrue(r.await(2000));
		assertEquals(CardReaderProviderImpl.InsertCard, r.card.getCardType());
	}

	@Test
	public void readerFailuresAreReportedWithTheirReader() throws Exception {
		Result r = read(CardReaderProviderImpl.MagCard);
		// The first field of the error is the number given to fail(); the second field differs by
		// reader: STATE_ERROR, the InsertCard constant, or 3.
		mag.fail(7);
		assertEquals(7 + "," + CardReaderProviderImpl.STATE_ERROR, r.err);
		r = read(CardReaderProviderImpl.InsertCard);
		slot.fail(8);
		assertEquals(8 + "," + CardReaderProviderImpl.InsertCard, r.err);
		r = read(CardReaderProviderImpl.RFCard);
		rf.fail(9);
		assertEquals("9,3", r.err);
	}

	@Test
	public void timeoutStopsTheSearchesAndReportsIt() throws Exception {
		Result r = read((byte) (CardReaderProviderImpl.MagCard | CardReaderProviderImpl.RFCard));
		assertTrue(r.await(3000));
		// A timeout reports reader type -1 and leaves neither the swipe search nor the tap search
		// running.
		assertEquals("-1," + CardReaderProviderImpl.STATE_TIMEOUT, r.err);
		assertFalse(mag.swipe(null, "6222020000000001=25121010000", null));
		assertFalse(rf.tap(card, 5));
	}

	@Test
	public void aNewReadIsNotEndedByTheTimeoutOfTheReadBefore() throws Exception {
		// The first read is not settled. After 600 ms its timeout falls inside the 900 ms wait
		// below, yet the second read, started directly and not through read(), must see nothing
		// and still take the swipe.
		read(CardReaderProviderImpl.MagCard);
		Thread.sleep(600);
		Result r = new Result();
		CardReaderProviderImpl.readCard(2, CardReaderProviderImpl.MagCard, r);
		assertFalse(r.await(900));
		assertTrue(mag.swipe(null, "6222020000000001=25121010000", null));
		assertEquals("6222020000000001", r.card.getCardNo());
	}

	@Test
	public void stopReadCardBeforeAnyCardReportsNothing() throws Exception {
		Result r = read((byte) (CardReaderProviderImpl.InsertCard | CardReaderProviderImpl.RFCard));
		// Stopping before any card is presented gives no callback at all, not even an error, and
		// both readers then refuse a card.
		CardReaderProviderImpl.stopReadCard();
		assertFalse(r.await(1300));
		assertFalse(slot.insert(card));
		assertFalse(rf.tap(card, 5));
	}
}
