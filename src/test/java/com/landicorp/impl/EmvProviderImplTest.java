/*
 * Runs EmvProviderImpl's EMV flows end to end under Robolectric. prepare() resets the stored AIDs,
 * CA keys and PIN pad, and present() puts a CardData built by card() into the chip or contactless
 * reader through CardReaderProviderImpl. process() then runs EmvProviderImpl.process on a worker
 * thread with a Rec listener that answers with preset choices and records each callback in order.
 * Tests compare the returned result ordinal, the recorded events, and tags read back with getTlv.
 * The card must be presented before process, and present() waits out the read's timeout thread so
 * that it cannot end a later read.
 */
package com.landicorp.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.landicorp.android.eptapi.card.CardData;
import com.landicorp.android.eptapi.device.InsertCardReader;
import com.landicorp.android.eptapi.device.RFCardReader;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.emv.EmvAidParam;
import com.landicorp.emv.EmvCapk;
import com.landicorp.emv.EmvCardLog;
import com.landicorp.emv.EmvConstant;
import com.landicorp.emv.EmvTermConfig;
import com.landicorp.emv.EmvTransData;
import com.landicorp.emv.EmvTransResult;
import com.landicorp.listener.CardReaderListener;
import com.landicorp.listener.EmvTransListener;
import com.landicorp.util.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmvProviderImplTest {
	/**
	 * The PAN on every test card; its last 16 digits "2020000000001234" enter the PIN block
	 * computed in the approved flow.
	 */
	public static final String PAN = "6222020000000001234";
	/**
	 * The first two of the ten AIDs that prepare() stores (A0000003330101 followed by 01 and 02).
	 */
	static final String DEBIT = "A000000333010101", CREDIT = "A000000333010102";
	/**
	 * A cached pool, so each process() run gets a thread that the test can abandon on timeout.
	 */
	private static final ExecutorService worker = Executors.newCachedThreadPool();

	/** What the test's EMV listener answers, and what it was asked, in order. */
	public static class Rec implements EmvTransListener {
		/**
		 * app is the index onWaitAppSelect returns; confirm, cert and online are the return codes
		 * of their callbacks.
		 */
		int app = 0, confirm = 0, cert = 0, online = 0;
		boolean preGetPin = true;
		/**
		 * Written from the EMV worker thread and read from the test thread, so add() and events()
		 * synchronize, and events() hands out a copy.
		 */
		final List<String> events = new ArrayList<String>();
		volatile TransactionData end;

		synchronized void add(String e) {
			events.add(e);
		}

		public synchronized List<String> events() {
			return new ArrayList<String>(events);
		}

		public int onWaitAppSelect(List<String> list, boolean isFirstSelect) {
			add("select " + list + " " + isFirstSelect);
			return app;
		}

		public int onConfirmCardNo(String cn) {
			add("card " + cn);
			return confirm;
		}

		public int onCertVerfiy(String certType, String certNumber) {
			add("cert " + certNumber);
			return cert;
		}

		public void onCardHolderPwd(boolean online, int leftTimes) {
			add("pwd " + online + " " + leftTimes);
			// Answers the PIN request by pressing 123456 and key 13, which confirms the entry; the
			// expected PIN block in the approved flow is built from these digits.
			PinPadProviderImpl.getInstance().pressKeys('1', '2', '3', '4', '5', '6', 13);
		}

		public int onOnlineProc(String data) {
			add("online " + data);
			// Sets tag 91 before returning, so the test can read it back after the run.
			EmvProviderImpl.setTlv(0x91, BytesUtil.hexString2Bytes("0102030405060708"));
			return online;
		}

		public void onGetEcBance(String balance) {
		}

		public void onShowMessage(String msg) {
		}

		public void onSendKey(int keyCode) {
		}

		public void onEndProcess(int retCode, TransactionData transactionData) {
			end = transactionData;
			// Records the return code and the AC type, or "-" when the kernel passes no
			// transaction data.
			add("end " + retCode + " " + (transactionData == null ? "-" : transactionData.getACType()));
		}

		public void onFindCard(CardInfo cardInfo) {
		}

		public boolean onPreGetPIN() {
			add("preGetPin");
			return preGetPin;
		}

		public void onFinish(int retCode, String msg, String scriptResult, List<EmvCardLog> cardLogs) {
			add("finish " + retCode);
		}
	}

	static byte[] hex(String s) {
		return BytesUtil.hexString2Bytes(s);
	}

	/** A chip card: its CA key index, CVM and applications (AID, label, ...), with fixed tags. */
	public static CardData card(int caIndex, int cvm, String... apps) {
		CardData c = new CardData();
		c.pan = PAN;
		c.caIndex = caIndex;
		c.cvm = cvm;
		c.cert = hex("3131303130313939");
		// Apps come as AID and label pairs; an odd count throws at apps[i + 1].
		for (int i = 0; i < apps.length; i += 2) {
			c.apps.add(new String[] { apps[i], apps[i + 1] });
		}
		// Tag and value hex pairs. "9F79" holds the card balance, 000000010000, which is above the
		// 000000000100 amount of trans(), so the simple flow goes on.
		String[] tags = { "82", "7C00", "9F36", "0012", "9F26", "1122334455667788", "9F27", "80", "9F10",
				"07010103A0A000", "9F37", "12345678", "95", "0000048000", "9F34", "420300", "DF31", "0000000000",
				"9F79", "000000010000" };
		for (int i = 0; i < tags.length; i += 2) {
			c.tags.put(tags[i], hex(tags[i + 1]));
		}
		return c;
	}

	public static EmvTransData trans(EmvTransData.Flow flow, EmvTransData.Channel channel) {
		EmvTransData t = new EmvTransData();
		t.setFlow(flow);
		t.setChannel(channel);
		// The same value comes back as tag 9F02 after a run.
		t.setAmount("000000000100");
		t.setTransNo("000123");
		t.setTransDate("20240315");
		t.setTransTime("103000");
		return t;
	}

	static EmvAidParam aid(String aid) {
		EmvAidParam p = new EmvAidParam();
		p.setAID(aid);
		p.setTacDenial("0010000000");
		p.setTacDefualt("D84004F800");
		p.setTacOnline("D84004F800");
		p.setdDOL("9F3704");
		// The floor limit that termConfigAidsAndCaKeysAreKeptInFiles reads back as 100000.
		p.setFloorLimit(100000);
		return p;
	}

	static EmvCapk capk(int keyId) {
		EmvCapk k = new EmvCapk();
		k.setRID("A000000333");
		// Only the key ID varies. A card's caIndex must match one of the stored IDs 1 to 6, so
		// card(9, ...) finds no key.
		k.setKeyID(keyId);
		k.setModul("B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF84");
		k.setExponent("03");
		k.setCheckSum("0");
		k.setExpDate("20301231");
		k.setHashInd(1);
		k.setArithInd(1);
		return k;
	}

	/** Ten AIDs, all given to the kernel, and six CA keys of index 1 to 6; a PIN key on the pad. */
	@Before
	public void setUp() throws Exception {
		prepare();
	}

	public static void prepare() throws Exception {
		// The base provider and the shared preferences are initialized before any AID or key is
		// stored, and the pad is logged in and initialized before loadKeys puts the PIN key at
		// work key type 2.
		Context ctx = RuntimeEnvironment.getApplication();
		BasicProviderImpl.initial(ctx);
		DataUtil.initSP(ctx);
		EmvProviderImpl.setmContext(ctx);
		// Resets the card-number-only mode that cardNumberOnlyReadEndsAfterTheConfirmation turns
		// on.
		EmvProviderImpl.setGetICCardNo(false);
		PinPadProviderImpl.loginDevice(ctx);
		PinPadProviderImpl.initPinpad();
		PinPadProviderImplTest.loadKeys(2, PinPadProviderImplTest.PIN_KEY);
		EmvProviderImpl.clearTermAid(ctx);
		EmvProviderImpl.clearCapk(ctx);
		for (int i = 1; i <= 10; i++) {
			// %02X numbers the AIDs from A000000333010101 to A00000033301010A.
			EmvProviderImpl.setAidParam(ctx, aid(String.format("A0000003330101%02X", i)));
		}
		for (int i = 1; i <= 6; i++) {
			EmvProviderImpl.setCapk(ctx, capk(i));
		}
	}

	/** Presents the card to a chip (insert) or contactless (tap) read through CardReaderProviderImpl. */
	public static void present(CardData card, boolean tap) throws Exception {
		final CountDownLatch read = new CountDownLatch(1);
		// Only success counts the latch down; a failed read shows up as the five-second await
		// below returning false.
		CardReaderProviderImpl.readCard(5, tap ? CardReaderProviderImpl.RFCard : CardReaderProviderImpl.InsertCard,
				new CardReaderListener() {
					public void onReadCardSucc(com.landicorp.entity.CardInfo cardInfo) {
						read.countDown();
					}

					public void onReadCardErr(int readerType, int errorCode) {
					}
				});
		// Tap type 5 is one of the contactless types 2 to 5 that the reader accepts.
		assertTrue(tap ? RFCardReader.getInstance().tap(card, 5) : InsertCardReader.getInstance().insert(card));
		assertTrue(read.await(5, TimeUnit.SECONDS));
		// the read's timeout watch must end before another read starts
		CardReaderProviderImpl.stopReadCard();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("CardReaderProviderImpl$timeoutListener")) {
				t.join(2000);
			}
		}
	}

	/** process() on a worker; a run that does not end in time fails the test instead of hanging it. */
	public static int process(EmvTransData t, Rec l) throws Exception {
		Future<Integer> f = worker.submit(() -> EmvProviderImpl.process(t, l));
		try {
			return f.get(20, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			// Setting emvFinishError is meant to make the stuck run end; if it still does not end
			// within two seconds, f.get throws TimeoutException and the test errors out instead of
			// hanging.
			EmvProviderImpl.emvFinishError = true;
			f.get(2, TimeUnit.SECONDS);
			fail("process did not end: " + l.events());
			return 0;
		}
	}

	static String hexOf(byte[] b) {
		return BytesUtil.bytes2HexString(b);
	}

	@Test
	public void termConfigAidsAndCaKeysAreKeptInFiles() {
		Context ctx = RuntimeEnvironment.getApplication();
		// getTermConfig returns what setTermConfig stored, so the changes to cfg made after
		// storing it (OTHER, 0x11) do not show in read.
		EmvTermConfig cfg = EmvProviderImpl.initEmvtermConfig();
		cfg.setMerchName("SHOP");
		cfg.setTermAIP(hex("7C00"));
		EmvProviderImpl.setTermConfig(ctx, cfg);
		cfg.setMerchName("OTHER");
		cfg.setTerminalType(0x11);
		EmvTermConfig read = EmvProviderImpl.getTermConfig();
		assertEquals("SHOP", read.getMerchName());
		assertEquals(0x22, read.getTerminalType());
		assertEquals("E0C9C8", read.getCapability());
		assertEquals("7c00", hexOf(read.getTermAIP()).toLowerCase());

		List<EmvAidParam> aids = EmvProviderImpl.getAidParam(ctx);
		assertEquals(10, aids.size());
		assertEquals("A000000333010101", aids.get(0).getAID());
		assertEquals(100000, aids.get(0).getFloorLimit());
		// the eleventh AID takes the first file's place
		EmvProviderImpl.setAidParam(ctx, aid("A0000003330101FF"));
		assertEquals("A0000003330101FF", EmvProviderImpl.getAidParam(ctx).get(0).getAID());
		EmvProviderImpl.clearTermAid(ctx);
		try {
			// Once the AID files are cleared, reading them throws NumberFormatException instead of
			// returning an empty list.
			EmvProviderImpl.getAidParam(ctx);
			fail("a cleared AID file reads as missing");
		} catch (NumberFormatException expected) {
		}

		List<EmvCapk> keys = EmvProviderImpl.getCapk(ctx);
		assertEquals(6, keys.size());
		assertEquals("A000000333", keys.get(5).getRID());
		assertEquals(6, keys.get(5).getKeyID());
		EmvProviderImpl.clearCapk(ctx);
		// Cleared CA keys, unlike cleared AIDs, read as an empty list.
		assertEquals(0, EmvProviderImpl.getCapk(ctx).size());
		// twenty keys fit; the twenty-first takes the first file's place
		for (int i = 1; i <= 21; i++) {
			EmvProviderImpl.setCapk(ctx, capk(i));
		}
		keys = EmvProviderImpl.getCapk(ctx);
		assertEquals(20, keys.size());
		assertEquals(21, keys.get(0).getKeyID());
	}

	/** The complete flow, approved: the listener's choices and the online PIN reach the kernel and back. */
	public static Rec approvedCompleteFlow() throws Exception {
		// DEBIT is listed first and CREDIT second; with app = 1 the listener picks index 1, so tag
		// 84 becomes CREDIT.
		present(card(3, 2, DEBIT, "DEBIT", CREDIT, "CREDIT"), false);
		Rec l = new Rec();
		l.app = 1;
		assertEquals(EmvTransResult.ONLINE_APPROVED.ordinal(), process(trans(EmvTransData.Flow.COMPLETE,
				EmvTransData.Channel.ICC), l));
		return l;
	}

	@Test
	public void completeFlowOnInsertedCardApprovedWithOnlinePin() throws Exception {
		Rec l = approvedCompleteFlow();
		// PIN block: 06 123456 FF.. xor the PAN's last 16 digits, under the PIN key
		byte[] field = PinPadProviderImplTest.xor(hex("06123456FFFFFFFF"), hex("2020000000001234"));
		String pinBlock = hexOf(PinPadProviderImplTest.enc(PinPadProviderImplTest.PIN_KEY, field));
		// "pwd true 3" is an online PIN with three tries left. The PIN block reaches onOnlineProc,
		// and "end 0 1" gives return code 0 and AC type 1.
		assertEquals(Arrays.asList("select [DEBIT, CREDIT] true", "card " + PAN, "pwd true 3",
				"online " + pinBlock, "end 0 1"), l.events());
		assertEquals("", EmvProviderImpl.getScriptResult());
		// tags during and after the run: the chosen AID, the amount, what the listener set
		assertEquals(CREDIT, hexOf(EmvProviderImpl.getTlv(0x84)));
		assertEquals("000000000100", hexOf(EmvProviderImpl.getTlv(0x9F02)));
		assertEquals("0102030405060708", hexOf(EmvProviderImpl.getTlv(0x91)));
		// mSetTlv takes the tag as hex text, while getTlv takes it as an int.
		EmvProviderImpl.mSetTlv("DF01", hex("AB"));
		assertEquals("AB", hexOf(EmvProviderImpl.getTlv(0xDF01)));
	}

	@Test
	public void declinedOnlineAfterCertificateCheck() throws Exception {
		// With cvm 17 the listener gets a certificate check instead of a PIN prompt, so
		// onOnlineProc receives null; online = 1 makes the kernel deny the transaction.
		present(card(3, 17, CREDIT, "CREDIT"), false);
		Rec l = new Rec();
		l.online = 1;
		assertEquals(EmvTransResult.ONLINE_DENIED.ordinal(), process(trans(EmvTransData.Flow.COMPLETE,
				EmvTransData.Channel.ICC), l));
		assertEquals(Arrays.asList("card " + PAN, "cert 3131303130313939", "online null", "end 0 0"), l.events());
		assertEquals(0, l.end.getACType());
	}

	@Test
	public void simpleFlowEndsOnTheCardBalance() throws Exception {
		present(card(3, 2, CREDIT, "CREDIT"), false);
		Rec l = new Rec();
		assertEquals(EmvTransResult.ONLINE_APPROVED.ordinal(), process(trans(EmvTransData.Flow.SIMPLE,
				EmvTransData.Channel.ICC), l));
		// A single application gives no select prompt, and the simple flow ends with onFinish
		// rather than onEndProcess.
		assertEquals(Arrays.asList("card " + PAN, "preGetPin", "finish 0"), l.events());

		// a balance below the amount ends the flow without asking
		CardData poor = card(3, 2, CREDIT, "CREDIT");
		// Balance 50 is below the amount of 100, so the flow stops right after the card
		// confirmation with CARD_BLOCK.
		poor.tags.put("9F79", hex("000000000050"));
		present(poor, false);
		l = new Rec();
		assertEquals(-1, process(trans(EmvTransData.Flow.SIMPLE, EmvTransData.Channel.ICC), l));
		assertEquals(Arrays.asList("card " + PAN), l.events());
		assertEquals(EmvConstant.CARD_BLOCK, EmvProviderImpl.errorCode);

		// the listener refusing before the PIN ends the flow too
		present(card(3, 2, CREDIT, "CREDIT"), false);
		l = new Rec();
		l.preGetPin = false;
		assertEquals(-1, process(trans(EmvTransData.Flow.SIMPLE, EmvTransData.Channel.ICC), l));
		// A refusal before the PIN ends with finish -900 and a return of -1.
		assertEquals(Arrays.asList("card " + PAN, "preGetPin", "finish -900"), l.events());
	}

	@Test
	public void sixthStoredAidWithoutPreferredNameIsSelected() throws Exception {
		// The label is empty; the AID still matches the sixth stored AID and becomes tag 84.
		present(card(3, 17, "A000000333010106", ""), false);
		Rec l = new Rec();
		assertEquals(EmvTransResult.ONLINE_APPROVED.ordinal(), process(trans(EmvTransData.Flow.COMPLETE,
				EmvTransData.Channel.ICC), l));
		assertEquals("A000000333010106", hexOf(EmvProviderImpl.getTlv(0x84)));
	}

	@Test
	public void listenerFailureEndsTheFlow() throws Exception {
		present(card(3, 17, CREDIT, "CREDIT"), false);
		// An exception from any listener callback ends the run with -1 and CLSS_FAILED. After a
		// throw in onOnlineProc, neither end nor finish is reported.
		assertEquals(-1, process(trans(EmvTransData.Flow.COMPLETE, EmvTransData.Channel.ICC), new Rec() {
			public int onConfirmCardNo(String cn) {
				throw new IllegalStateException("confirm");
			}
		}));
		assertEquals(EmvConstant.CLSS_FAILED, EmvProviderImpl.errorCode);

		present(card(3, 17, CREDIT, "CREDIT"), false);
		Rec l = new Rec() {
			public int onOnlineProc(String data) {
				add("online");
				throw new IllegalStateException("online");
			}
		};
		assertEquals(-1, process(trans(EmvTransData.Flow.COMPLETE, EmvTransData.Channel.ICC), l));
		assertEquals(Arrays.asList("card " + PAN, "cert 3131303130313939", "online"), l.events());
		assertEquals(EmvConstant.CLSS_FAILED, EmvProviderImpl.errorCode);
	}

	@Test
	public void quickFlowOnTappedCardIsApprovedOffline() throws Exception {
		present(card(3, 17, CREDIT, "CREDIT"), true);
		Rec l = new Rec();
		assertEquals(EmvTransResult.OFFLINE_APPROVED.ordinal(), process(trans(EmvTransData.Flow.QPBOC,
				EmvTransData.Channel.PICC), l));
		// The tapped card goes through certificate check and online callback as on insert, and
		// then is approved offline.
		assertEquals(Arrays.asList("card " + PAN, "cert 3131303130313939", "online null", "end 0 1"), l.events());
		// the quick flow answers these tags with fixed values, whatever the card holds
		assertEquals("0000000000", hexOf(EmvProviderImpl.getTlv(0x95)));
		assertEquals("80", hexOf(EmvProviderImpl.getTlv(0x9F27)));
		// Tag 84 here is the CREDIT AID followed by the card's 9F26 bytes 1122334455667788.
		assertEquals("A0000003330101021122334455667788", hexOf(EmvProviderImpl.getTlv(0x84)));
		assertEquals("0012", hexOf(EmvProviderImpl.getTlv(0x9F36)));
	}

	@Test
	public void cardNumberOnlyReadEndsAfterTheConfirmation() throws Exception {
		present(card(3, 2, CREDIT, "CREDIT"), false);
		EmvProviderImpl.setGetICCardNo(true);
		Rec l = new Rec();
		assertEquals(EmvTransResult.ONLINE_APPROVED.ordinal(), process(trans(EmvTransData.Flow.COMPLETE,
				EmvTransData.Channel.ICC), l));
		// In card-number-only mode the run stops after the confirmation and switches the mode back
		// off.
		assertEquals(Arrays.asList("card " + PAN), l.events());
		assertFalse(EmvProviderImpl.isGetICCardNo);
	}

	@Test
	public void unknownCaKeyOrMissingDataFail() throws Exception {
		// These calls return -1 at once, so they run without the worker. The card's CA index 9
		// matches no stored key, so the flow fails after the card confirmation.
		assertEquals(-1, EmvProviderImpl.process(null, new Rec()));
		assertEquals(-1, EmvProviderImpl.process(trans(EmvTransData.Flow.COMPLETE, EmvTransData.Channel.ICC), null));
		present(card(9, 2, CREDIT, "CREDIT"), false);
		Rec l = new Rec();
		assertEquals(-1, process(trans(EmvTransData.Flow.COMPLETE, EmvTransData.Channel.ICC), l));
		assertEquals(Arrays.asList("card " + PAN), l.events());
	}
}
