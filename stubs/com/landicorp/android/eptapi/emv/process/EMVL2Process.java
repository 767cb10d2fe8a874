// Stand-in for the terminal SDK's EMV level 2 kernel: runs a transaction on the presented card on a thread of its own, step by step through the handler.
package com.landicorp.android.eptapi.emv.process;

import android.content.Context;

import com.landicorp.android.eptapi.card.CardData;
import com.landicorp.android.eptapi.card.CpuCardDriver;
import com.landicorp.android.eptapi.emv.process.data.BaseParameter;
import com.landicorp.android.eptapi.emv.process.data.CAPKey;
import com.landicorp.android.eptapi.emv.process.data.CVMData;
import com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo;
import com.landicorp.android.eptapi.emv.process.data.DisplayMessage;
import com.landicorp.android.eptapi.emv.process.data.FinalSelectData;
import com.landicorp.android.eptapi.emv.process.data.ICCLog;
import com.landicorp.android.eptapi.emv.process.data.PBOCParameter;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.StartEmvParameter;
import com.landicorp.android.eptapi.emv.process.data.TerminalRiskManageData;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.impl.CardInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A run: start -> onAppSelection(the card's applications whose AID was added) -> next(SelectedAID) ->
 * onFinalSelect -> next(GPO data) -> onReadRecord -> next(risk data) -> onCardHolderVerify -> next(CHV
 * data or certificate answer) -> onOnlineProcess -> next(HostData) -> onEndProcess(0, AC type 1 when
 * the host approved, else 0). Answering the read record with next(SEND_IGNORE_FLAG) skips the rest:
 * the run ends with onFinalResponsed. A run with no matching application, or whose handler throws,
 * ends with onEndProcess(-1, null). abort() ends the run. The tag store (getTLV) holds the tags
 * the terminal sets, the card's tags and the transaction's (9F02, 9A, 9F21, 9F41, 9C).
 */
public class EMVL2Process {
	public static final int SEND_IGNORE_FLAG = 0xFE;
	public static final int SEND_ENABLE_CANDIDATE_APP_LIST_FLAG = 0xFD;

	public interface EMVL2ProcessHandler {
		void onAppSelection(boolean respInt, List<CandidateAIDInfo> appList, byte[] respByte);

		void onFinalSelect(FinalSelectData data);

		void onReadRecord(RecordData recordData);

		void onCardHolderVerify(CVMData cvm);

		void onOnlineProcess(TransactionData data);

		void onEndProcess(int ret, TransactionData transactionData);

		void onDisplayMessage(DisplayMessage msg);

		void onObtain(int type, byte[] data);

		void onSendOut(int type, byte[] data);

		void onWaitCard(int responeType);

		void onSelectApplication(List<CandidateAIDInfo> candidateAIDInfo, int aidSelType);

		void onFinalSelectDataResponsed(byte[] finalSelectData);

		void onFinalResponsed(byte[] finalData);

		void onErrorResponsed(int errorCode);

		void onSwipeErrorResponsed(int retCode);

		void onInformResultResponsed(int retCode);

		void onConfirmCardNoResponsed(byte[] cardNo, int finalSelectFlag);

		void onSelectFailedResponsed();

		void onReceiveExceptionResponsed(int exType);

		void onGecEnabledResponsed();

		void onProcessRestrictResponsed();

		void onInformPinVerifyResponsed(CVMData cvmData, int CVMFlag);

		void onPBOCFlowResponsed(int scriptResult);

		void onReceivePAN(byte[] pan);

		void onPINBlockSecondGAC(byte[] data);

		void onOnlineProcessResponsed();

		void onScriptResultResponsed(int retCode);

		void onBackRFCSelectFailedResponsed(int slotNo, int clssStatus, int debugStatus, byte[] FCIAddress, int FCILen);

		void onFinalAppListResponsed(List<CandidateAIDInfo> candidateAIDInfo, BytesBuffer fciWithoutIssuerScript, int step);

		void onPromptForReTapCardResponsed();

		void onCardConsumptionCallbackResponsed(CardInfo cardInfo);

		void onPerformTransActionsResponsed(byte[] authorisationCode);

		void onFormatReusltResponsed();

		void onSwipeCardResponsed(int slotNo, int clssCardType, int status);
	}

	private final CpuCardDriver<?> driver;
	private final EMVL2ProcessHandler handler;
	private final Map<String, byte[]> tags = new ConcurrentHashMap<String, byte[]>();
	private final List<String> aids = new ArrayList<String>();
	private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
	private volatile Thread run;

	public EMVL2Process(Context context, CpuCardDriver<?> driver, EMVL2ProcessHandler handler) {
		this.driver = driver;
		this.handler = handler;
	}

	public synchronized int start(StartEmvParameter parameter) {
		abort();
		answers.clear();
		final Thread thread = new Thread("emv-kernel") {
			@Override
			public void run() {
				try {
					transaction();
				} catch (InterruptedException e) {
					// aborted
				} catch (Throwable e) {
					e.printStackTrace();
					if (run == this) {
						handler.onEndProcess(-1, null);
					}
				}
			}
		};
		run = thread;
		thread.start();
		return 0;
	}

	/** Ends the run in progress, if any. */
	public synchronized void abort() {
		Thread thread = run;
		run = null;
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
		}
	}

	/** The terminal's answer to the step the run waits at; -1 when no run is going. */
	public int next(byte[] data) {
		return answer(data == null ? new byte[0] : data);
	}

	public int next(int flag) {
		return answer(flag);
	}

	private int answer(Object answer) {
		if (run == null) {
			return -1;
		}
		answers.add(answer);
		return 0;
	}

	private void transaction() throws InterruptedException {
		CardData card = driver.getCardData();
		for (Map.Entry<String, byte[]> tag : card.tags.entrySet()) {
			tags.put(tag.getKey().toUpperCase(), tag.getValue());
		}
		String pan = card.pan.length() % 2 == 0 ? card.pan : card.pan + "F";
		tags.put("5A", hex(pan));
		tags.put("8F", new byte[] { (byte) card.caIndex });
		List<CandidateAIDInfo> apps = new ArrayList<CandidateAIDInfo>();
		synchronized (aids) {
			for (String[] app : card.apps) {
				for (String aid : aids) {
					if (app[0].toUpperCase().startsWith(aid)) {
						apps.add(new CandidateAIDInfo(hex(app[0]), app[1].getBytes()));
						break;
					}
				}
			}
		}
		if (apps.isEmpty()) {
			handler.onEndProcess(-1, null);
			return;
		}
		handler.onAppSelection(true, apps, null);

		byte[] aid = (byte[]) take();
		tags.put("4F", aid);
		tags.put("84", aid);
		tags.put("9F06", aid);
		for (CandidateAIDInfo app : apps) {
			if (Arrays.equals(app.getAID(), aid)) {
				tags.put("50", app.getAppLabel());
			}
		}
		handler.onFinalSelect(new FinalSelectData(aid));

		byte[] gpo = (byte[]) take();
		tags.put("9F02", Arrays.copyOfRange(gpo, 0, 6));
		tags.put("9F41", Arrays.copyOfRange(gpo, 6, 10));
		tags.put("9A", Arrays.copyOfRange(gpo, 10, 13));
		tags.put("9F21", Arrays.copyOfRange(gpo, 13, 16));
		tags.put("9C", new byte[] { gpo[16] });
		handler.onReadRecord(new RecordData(tags.get("5A"), aid, (byte) card.caIndex));

		if (Integer.valueOf(SEND_IGNORE_FLAG).equals(take())) {
			byte[] balance = tags.get("9F79");
			handler.onFinalResponsed(balance == null ? new byte[0] : balance);
			return;
		}
		handler.onCardHolderVerify(new CVMData(card.cvm, card.certType, card.cert, 3));

		take();
		handler.onOnlineProcess(new TransactionData(0, new byte[0], tags.get("5A")));

		byte[] host = (byte[]) take();
		// Here approval rests on the host's state byte alone, with no second GENERATE AC sent to
		// the card; in EMV, the card gives the final cryptogram after the online answer.
		boolean approved = host.length > 0 && host[0] == 0;
		if (approved) {
			tags.put("8A", Arrays.copyOfRange(host, 2, 4));
		}
		handler.onEndProcess(0, new TransactionData(approved ? 1 : 0, new byte[0], tags.get("5A")));
	}

	private Object take() throws InterruptedException {
		if (run != Thread.currentThread()) {
			throw new InterruptedException();
		}
		return answers.take();
	}

	public void addAID(byte[] aid, boolean partialMatch) {
		if (aid.length > 0) {
			synchronized (aids) {
				aids.add(hex(aid));
			}
		}
	}

	/** Keeps the tag's value in the store; -1 for no value. */
	public int setTLV(int flag, String tag, byte[] value) {
		if (value == null) {
			return -1;
		}
		tags.put(tag.toUpperCase(), value.clone());
		return 0;
	}

	/** The tag's value into buffer; -1 and an empty buffer when the store lacks the tag. */
	public int getTLV(String tag, BytesBuffer buffer) {
		byte[] value = tags.get(tag.toUpperCase());
		buffer.setData(value == null ? new byte[0] : value.clone());
		return value == null ? -1 : 0;
	}

	public int getBalance(BytesBuffer balance) {
		return getTLV("9F79", balance);
	}

	public int selectApplication(String appName, int slotNo) {
		return 0;
	}

	public void reSelectApp(boolean reSelect) {
	}

	/**
	 * This stub always returns 0 and keeps no key, so no offline data authentication takes place;
	 * a real EMV kernel stores CA public keys to check the card's signed data.
	 */
	public int setCAPubKey(CAPKey key) {
		return 0;
	}

	public void updateCAIndexList(byte[] rid, int[] indexes) {
	}

	/**
	 * The parameter is dropped and 0 returned in this stub, so floor limits and action codes never
	 * affect the outcome; a real EMV kernel applies them in terminal risk management and action
	 * analysis.
	 */
	public int setBaseParameter(BaseParameter parameter) {
		return 0;
	}

	public int setPBOCParameter(PBOCParameter parameter) {
		return 0;
	}

	public void setDDOL(byte[] ddol) {
	}

	public void setTDOL(byte[] tdol) {
	}

	public void startProcessRestrict(TerminalRiskManageData data) {
	}

	/** The stand-in cards keep no transaction log. */
	public int getICCLog(byte[] aid, List<ICCLog> logs) {
		return 0;
	}

	public int resumeProcess() {
		return 0;
	}

	private static byte[] hex(String hex) {
		return BytesUtil.hexString2Bytes(hex);
	}

	private static String hex(byte[] data) {
		return BytesUtil.bytes2HexString(data);
	}
}
