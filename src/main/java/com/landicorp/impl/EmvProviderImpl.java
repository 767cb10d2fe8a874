/*
 * Runs an EMV/PBOC card transaction on Android through an EMVL2Process kernel, with all state kept
 * in static fields. process() resets that state, builds the kernel on the card-reader driver,
 * loads the stored AIDs, starts the kernel with GPO data, then polls every 100 ms until the
 * volatile flags emvFinish or emvFinishError are set. The kernel callbacks in the handler field
 * answer each step: some call next() directly, some hand the work to an executor, and some post to
 * one of two looper threads. LooperThread handles application selection and the final balance
 * check; PinInputThread turns signals into pinpad timeout or cancel messages. Terminal settings,
 * up to ten AID records and up to twenty CA public keys are kept in prop files under /params/ and
 * reread when a step needs them.
 */
package com.landicorp.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.android.eptandapi.pinpad.Pinpad;
import com.landicorp.android.eptapi.card.CpuCardDriver;
import com.landicorp.android.eptapi.emv.process.EMVL2Process;
import com.landicorp.android.eptapi.emv.process.data.BaseParameter;
import com.landicorp.android.eptapi.emv.process.data.CAPKey;
import com.landicorp.android.eptapi.emv.process.data.CHVData;
import com.landicorp.android.eptapi.emv.process.data.CVMData;
import com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo;
import com.landicorp.android.eptapi.emv.process.data.DisplayMessage;
import com.landicorp.android.eptapi.emv.process.data.FinalSelectData;
import com.landicorp.android.eptapi.emv.process.data.GPOParameter;
import com.landicorp.android.eptapi.emv.process.data.HostData;
import com.landicorp.android.eptapi.emv.process.data.ICCLog;
import com.landicorp.android.eptapi.emv.process.data.PBOCParameter;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.SelectedAID;
import com.landicorp.android.eptapi.emv.process.data.StartEmvParameter;
import com.landicorp.android.eptapi.emv.process.data.TerminalRiskManageData;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.finance.transaction.util.TLVData;
import com.landicorp.android.finance.transaction.util.TLVDataList;
import com.landicorp.emv.EMVTransDataConstrants;
import com.landicorp.emv.EmvAidParam;
import com.landicorp.emv.EmvCapk;
import com.landicorp.emv.EmvCardLog;
import com.landicorp.emv.EmvConstant;
import com.landicorp.emv.EmvTermConfig;
import com.landicorp.emv.EmvTransData;
import com.landicorp.emv.EmvTransResult;
import com.landicorp.emv.PropConfiguration;
import com.landicorp.listener.EmvTransListener;
import com.landicorp.pinpad.IntWraper;
import com.landicorp.util.ByteUtils;
import com.landicorp.util.DataUtil;
import com.landicorp.util.LogS;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, so concurrent process() calls share one set of flags, one kernel
 * instance and one listener. A caller must wait for one process() to return before starting the
 * next.
 */
@SuppressLint("DefaultLocale")
public class EmvProviderImpl {
	private static final String TAG = "EmvProviderImpl";
	/**
	 * READ and WRITE are the mode arguments passed to PropConfiguration for loading and saving the
	 * prop files.
	 */
	private static final int READ = 1;
	private static final int WRITE = 2;

	/**
	 * The kernel constructor and every prop-file read use this context. setmContext, setTermConfig
	 * or getCapk must have set it before process(), getTermConfig or setAID2Kenerl runs.
	 */
	static Context mContext;
	/**
	 * initEmvDatas aborts this kernel and sets it to null at the start of every process().
	 * initEmvProcess or LooperThread message 0 then builds a new one, so each transaction gets its
	 * own kernel instance.
	 */
	public static EMVL2Process mEMVL2Process;

	/**
	 * process() sets this listener. Most callbacks call it without a null check, so process() must
	 * have run before any kernel callback can arrive.
	 */
	static EmvTransListener mListener;
	static TerminalRiskManageData TRMData;

	/**
	 * initEmvDatas replaces this shared config with a new instance at each process(), and
	 * initEmvtermConfig fills it with built-in defaults. Values saved by setTermConfig stay in
	 * termcfg.prop but are overwritten in memory once the flow runs.
	 */
	static EmvTermConfig EmvTermConfig = new EmvTermConfig();
	static EmvTransData EmvTransData = new EmvTransData();

	/**
	 * process() fills this GPO data (amount, trace, service type, date, time). onFinalSelect sends
	 * it to the kernel only after the base and PBOC parameters have been accepted.
	 */
	static GPOParameter parameterGPO = new GPOParameter();
	/**
	 * These flags choose the branch taken in onAppSelection and onFinalSelect: card-log read,
	 * balance read, or normal purchase. process() clears both right after initialisation.
	 */
	static boolean isGetCardLogs = false;
	static boolean isGetBalance = false;
	static boolean isEasyProcess = false;
	private static boolean isQProcess = false;
	private static boolean isForceOnline = false;
	private static boolean isSupportEC = false;
	private static boolean isOnline = false;

	/**
	 * Holds the reason for the most recent failure, using EmvConstant codes written by the
	 * callbacks. process() does not return it; process() returns only EmvTransResult ordinals or
	 * -1.
	 */
	static int errorCode = -8000;
	/**
	 * These flags are volatile because kernel callbacks, executor tasks and both looper threads
	 * write them while process() polls them from the calling thread. The wait ends when either one
	 * becomes true.
	 */
	static volatile boolean emvFinish = false;
	static volatile boolean emvFinishError = false;
	/**
	 * These are the next slot to write in the AID and CAPK prop rings. They wrap at aidCounts and
	 * capkCounts: after ten setAidParam calls, the eleventh writes aid0.prop again and leaves
	 * aidIndex at 1. They live only in memory.
	 */
	private static int aidIndex = 0;
	private static int capkIndex = 0;
	/**
	 * PinInputThread sets this to 30 when it handles a message and to 0 for message 0. process()
	 * and initEmvDatas reset it to 0.
	 */
	private static int timeout = 0;

	/**
	 * Holds up to 8 bytes of AID. ke sets it from the matched candidate. onFinalSelect replaces it
	 * with the final AID, cut or zero-padded to 8 bytes by arrayCopy.
	 */
	static byte[] selectedAID = new byte[8];
	@SuppressWarnings("rawtypes")
	static CpuCardDriver driver;
	/**
	 * Holds the PAN as hex, set by onReadRecord or onEndProcess. inputPin reshapes it to exactly
	 * 16 digits before online PIN entry.
	 */
	static String panBlock;
	/**
	 * Holds the PIN data from the pinpad after ascii2Bcd. Every PinInputThread message clears it.
	 * onOnlineProcess passes it to the listener as hex, or as null when it is absent.
	 */
	static byte[] Pinblock = null;
	/**
	 * Once this is true, onConfirm puts Pinblock into the CHVData as the offline PIN. Otherwise
	 * the PIN only travels through onOnlineProc.
	 */
	private static boolean isOfflineInput = false;
	/**
	 * setTlv sets this to the hex of the value given with tag 0x8A. The online step copies it into
	 * HostData.setIAC.
	 */
	static String authCode = null;
	/**
	 * When emvFinishError ends the wait, these two flags choose the return value of process().
	 * ONLINE_DENIED is checked first, and -1 is returned when neither is set.
	 */
	static boolean ONLINE_DENIED = false;
	private static boolean OFFLINE_DENIED = false;
	/**
	 * setTlv collects tags here, keeping the first value given for each tag. The online step sends
	 * the list as the HostData data.
	 */
	static TLVDataList tlvList = null;
	/**
	 * When this is true, onConfirm runs the online step instead of passing the PIN result back to
	 * the kernel with next(). onEndProcess with AC type 2, PinInputThread message 0, and
	 * ICC_PIN_ERROR set it.
	 */
	static boolean isEnd2Online = false;
	/**
	 * Holds 0 when the listener approves online. onErrorResponsed sets -100, a failed
	 * selectApplication sets -101, and any other value is whatever onOnlineProc returned.
	 */
	static int onLineResult = -1;
	private static int transType = 0;
	static boolean isGetICCardNo = false;
	static BytesBuffer balance;
	static String ecbalance;
	/**
	 * onAppSelection sets this to false after the card logs are read, and onFinalSelect sets it to
	 * false after a successful balance read.
	 */
	static boolean flag = true;
	static List<EmvCardLog> listEmvCardLogs;
	static ArrayList<ICCLog> logs;
	static EmvAidParam selectParam;
	static String scriptResult;
	/**
	 * onAppSelection compares candidate AIDs with this value during a balance query.
	 * onBackRFCSelectFailedResponsed compares it with the first 8 bytes of the FCI.
	 */
	static final byte[] PURELY_EC_AID = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x06 };
	/**
	 * This list is shared with the callbacks. onSelectApplication and onAppSelection clear and
	 * refill it, ke searches it by application name, and initEmvDatas empties it for each
	 * transaction.
	 */
	static ArrayList<CandidateAIDInfo> candidateAIDInfo = new ArrayList<CandidateAIDInfo>();

	/**
	 * These counts set the number of prop slots: aid0 to aid9 and capk0 to capk19. The write, read
	 * and clear loops all use them as bounds.
	 */
	private static final int aidCounts = 10;
	private static final int capkCounts = 20;
	/**
	 * These hold the last object passed to setAidParam or setCapk. The flow reads its parameters
	 * back from the prop files, not from these fields.
	 */
	private static EmvAidParam EmvAidParam;
	private static EmvCapk EmvCapk;
	private static EMVTransDataConstrants dataEMV;

	public static void setGetICCardNo(boolean isGetCardNo) {
		isGetICCardNo = isGetCardNo;
	}

	public static String getScriptResult() {
		return scriptResult;
	}

	public static void setmContext(Context mC) {
		mContext = mC;
	}

	public static void setTlvList(TLVDataList tlv) {
		tlvList = tlv;
	}

	/**
	 * Starts PIN entry on the pinpad. A CVMFlag of 1 selects offline PIN; any other value selects
	 * online PIN, which needs panBlock to be set first. The listener registered here drives the
	 * rest of the flow: confirming feeds the kernel or the online step, and cancel or error sets
	 * emvFinishError so process() stops waiting. Any exception is caught here, sets CLSS_FAILED
	 * and ends the transaction.
	 */
	static void inputPin(CVMData cvmData, int CVMFlag) {
		try {
			int ucCVMFlag = 0;
			LogS.e(TAG, "判断当前是联机还是脱机：0是联机1是脱机：" + CVMFlag);
			if (1 == CVMFlag) {
				ucCVMFlag = 1;
				isOfflineInput = true;
			}

			// The pinpad is a shared instance from PinPadProviderImpl. It is opened here and
			// closed by each listener outcome, and also by process() on the error path.
			final Pinpad pinpad = PinPadProviderImpl.getInstance();
			pinpad.open();
			// Two checks ensure the PIN thread is running. A null tcp is created and started at
			// once. A tcp that initEmvDatas created but did not start is still in state NEW and is
			// started by the second check. Calling start twice on one thread would throw
			// IllegalThreadStateException.
			if (tcp == null) {
				tcp = new PinInputThread();
				tcp.start();
			}
			LogS.d(TAG, "tcp.getState():" + tcp.getState());
			if (tcp.getState() == Thread.State.NEW) {
				tcp.start();
			}
			IntWraper mode = new IntWraper();

			// The pinpad switches to work mode only when the KAP mode can be read and is not
			// already work mode. If the read fails, the pinpad stays in its current mode.
			if (pinpad.getKapMode(mode)) {
				if (!pinpad.isWorkMode(mode)) {
					pinpad.switchToWorkMode();
				}
			}

			pinpad.setOnPinInputListener(new Pinpad.OnPinInputListener() {
				@Override
				protected void onConfirm(byte[] data, boolean isNonePin) {
					LogS.d(TAG, "inputOnlinePin onConfirm");
					try {
						if (data != null) {
							Pinblock = PinPadProviderImpl.ascii2Bcd(new String(
									data));
						}
						if (mListener == null)
							return;
						mListener.onSendKey(13);
						CHVData chvData = new CHVData();
						if (isOfflineInput) {
							chvData.setOffPIN(Pinblock);
						}
						if (Pinblock != null) {
							LogS.e(TAG, "Pinblock length:" + Pinblock.length);
						}
						chvData.setState((byte) 1);
						if (isEnd2Online) {
							onOnlineProcess();
						} else {
							mEMVL2Process.next(chvData.toBinary());
						}
						pinpad.close();
					} catch (Exception e) {
						emvFinishError = true;
						errorCode = EmvConstant.CLSS_FAILED;
						e.printStackTrace();
					}

				}

				@Override
				protected void onCancel() {
					LogS.d(TAG, "inputOnlinePin onCancel");

					// Cancelling reports key 27 to the listener and ends the flow with
					// EMV_USER_CANCEL. process() then cancels input, closes the pinpad and aborts
					// the kernel.
					try {
						mListener.onSendKey(27);
						pinpad.close();
						emvFinishError = true;
						errorCode = EmvConstant.EMV_USER_CANCEL;
						LogS.e(TAG, "==============18");
					} catch (Exception e) {
						emvFinishError = true;
						errorCode = EmvConstant.CLSS_FAILED;
						e.printStackTrace();
					}

				}

				@Override
				protected void onError(int errCode) {
					LogS.d(TAG, "inputOnlinePin onError:" + errCode);
					try {
						LogS.e(TAG, "==============19");
						emvFinishError = true;
						errorCode = EmvConstant.CLSS_FAILED;
						pinpad.close();
					} catch (Exception e) {
						emvFinishError = true;
						errorCode = EmvConstant.CLSS_FAILED;
						e.printStackTrace();
					}
				}

				@Override
				protected void onInput(int len, int key) {
					LogS.d(TAG, "inputOnlinePin onInput key:" + key + " len:"
							+ len);
					LogS.d(TAG, "isInputing:" + pinpad.isInputing());

					if (key == 13) {
						try {
							if (len == 0 || (len < 4 && len > 0)) {
								LogS.d(TAG, "onInput key:" + key);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						if (key == 27) {
							try {
								mListener.onSendKey(27);
								emvFinishError = true;
								LogS.e(TAG, "==============20");
								Message msg = new Message();
								msg.what = 0;
								tcp.mHandler.sendMessage(msg);
								emvFinishError = true;
								errorCode = EmvConstant.EMV_USER_CANCEL;
							} catch (Exception e) {
								e.printStackTrace();
								emvFinishError = true;
								errorCode = EmvConstant.CLSS_FAILED;
							}

						} else {
							if (key == 101) {
								try {
									mListener.onSendKey(101);
								} catch (Exception e) {
									e.printStackTrace();
									emvFinishError = true;
									errorCode = EmvConstant.CLSS_FAILED;
								}
							} else {
								if (pinpad.isIpp()) {
									try {
										mListener.onSendKey(key);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

				}
			});
			// For online PIN, panBlock is reshaped to 16 digits. A 19-digit "6222021234567890123"
			// keeps its last 16, "2021234567890123". A 13-digit "1234567890123" gets three leading
			// zeros, "0001234567890123". A null panBlock throws here, which the outer catch turns
			// into CLSS_FAILED.
			if (ucCVMFlag == 0) {// 联机输入
				LogS.e(TAG, "=====IC卡联机输入密码======");
				int length = panBlock.length();
				if (length > 16) {
					panBlock = panBlock.substring(length - 16, length);
				} else if (length < 16) {
					for (int i = 0; i < 16 - length; i++) {
						panBlock = "0" + panBlock;
					}
				}

				pinpad.inputOnlinePin(BytesUtil.hexString2Bytes(panBlock), 100);
				LogS.d(TAG, "inputOnlinePin ----------------");
			} else {// 脱机
				pinpad.inputOfflinePin();
			}

		} catch (Exception e) {

			emvFinishError = true;
			errorCode = EmvConstant.CLSS_FAILED;
			e.printStackTrace();
		}

	}

	@SuppressLint("SdCardPath")
	public static void setTermConfig(Context context, EmvTermConfig config) {

		LogS.d(TAG, "setTermConfig");
		if (config == null)
			return;
		EmvTermConfig = config;
		mContext = context;

		PropConfiguration prop = new PropConfiguration(context, "/params/",
				"termcfg.prop", WRITE);
		prop.setValue("ReferCurrCon", config.getReferCurrCon() + "");
		if (config.getMerchName() != null) {
			prop.setValue("MerchName", config.getMerchName() + "");
		}
		if (config.getMerchCateCode() != null) {
			prop.setValue("MerchCateCode", config.getMerchCateCode() + "");
		}
		if (config.getMerchId() != null) {
			prop.setValue("MerchId", config.getMerchId() + "");
		}
		if (config.getTermId() != null) {
			prop.setValue("TermId", config.getTermId() + "");
		}
		prop.setValue("TerminalType", config.getTerminalType() + "");
		if (config.getCapability() != null) {
			prop.setValue("Capability", config.getCapability() + "");
			LogS.d(TAG, "config.getCapability():" + config.getCapability());
			LogS.d(TAG, "config.getCapability():"
					+ ByteUtils.byteArray2HexString(ByteUtils
							.hexString2ByteArray(config.getCapability())));
			LogS.d(TAG, "config.getCapability():"
					+ new String(config.getCapability().getBytes()));
		}
		if (config.getExCapability() != null) {
			prop.setValue("ExCapability", config.getExCapability() + "");
		}
		prop.setValue("TransCurrExp", config.getTransCurrExp() + "");
		prop.setValue("ReferCurrExp", config.getReferCurrExp() + "");
		if (config.getReferCurrCode() != null) {
			prop.setValue("ReferCurrCode", config.getReferCurrCode() + "");
		}
		if (config.getCountryCode() != null) {
			prop.setValue("CountryCode", config.getCountryCode() + "");
		}
		if (config.getTransCurrCode() != null) {
			prop.setValue("TransCurrCode", config.getTransCurrCode() + "");
		}
		prop.setValue("TransType", config.getTransType() + "");
		prop.setValue("ForceOnline", config.getForceOnline() + "");
		prop.setValue("GetDataPIN", config.getGetDataPIN() + "");
		prop.setValue("SurportPSESel", config.getSurportPSESel() + "");
		prop.setValue("UseTermAIPFlg", config.getUseTermAIPFlg() + "");
		if (config.getTermAIP() != null) {
			prop.setValue("TermAIP", ByteUtils.byteArray2HexString(config
					.getTermAIP()) + "");
		}
		prop.setValue("BypassAllFlg", config.getBypassAllFlg() + "");
		prop.setValue("BypassPin", config.getBypassPin() + "");
		prop.setValue("BatchCapture", config.getBatchCapture() + "");
		prop.setValue("AdviceFlg", config.getAdviceFlg() + "");
		prop.setValue("ScriptMethod", config.getScriptMethod() + "");
		prop.setValue("ForceAccept", config.getForceAccept() + "");
		if (config.getReserve() != null) {
			prop.setValue("Reserve", config.getReserve() + "");
		}
		prop.setValue("ECTSIFlg", config.getECTSIFlg() + "");
		prop.setValue("ECTSIVal", config.getECTSIVal() + "");
		prop.setValue("ECTTLFlg", config.getECTTLFlg() + "");
		prop.setValue("ECTTLVal", config.getECTTLVal() + "");
		prop.saveFile("saveEmvTermConfig");
		LogS.d(TAG, "getAdviceFlg:" + EmvTermConfig.getAdviceFlg());
	}

	@SuppressLint("SdCardPath")
	public static EmvTermConfig getTermConfig() {
		LogS.d(TAG, "getTermConfig");
		PropConfiguration prop = new PropConfiguration(mContext, "/params/",
				"termcfg.prop", READ);

		if (prop.getValue("ReferCurrCon") != null) {
			EmvTermConfig.setReferCurrCon(Integer.parseInt(prop
					.getValue("ReferCurrCon")));
		}
		if (prop.getValue("MerchName") != null) {
			EmvTermConfig.setMerchName(prop.getValue("MerchName"));
		}
		if (prop.getValue("MerchCateCode") != null) {
			EmvTermConfig.setMerchCateCode(prop.getValue("MerchCateCode"));
		}
		if (prop.getValue("MerchId") != null) {
			EmvTermConfig.setMerchId(prop.getValue("MerchId"));
		}
		if (prop.getValue("TermId") != null) {
			EmvTermConfig.setTermId(prop.getValue("TermId"));
		}
		if (prop.getValue("TerminalType") != null) {
			EmvTermConfig.setTerminalType(Integer.parseInt(prop
					.getValue("TerminalType")));
		}
		if (prop.getValue("Capability") != null) {
			EmvTermConfig.setCapability(prop.getValue("Capability"));
		}
		if (prop.getValue("ExCapability") != null) {
			EmvTermConfig.setExCapability(prop.getValue("ExCapability"));
		}
		if (prop.getValue("TransCurrExp") != null) {
			EmvTermConfig.setTransCurrExp(Integer.parseInt(prop
					.getValue("TransCurrExp")));
		}
		if (prop.getValue("ReferCurrExp") != null) {
			EmvTermConfig.setReferCurrExp(Integer.parseInt(prop
					.getValue("ReferCurrExp")));
		}
		if (prop.getValue("ReferCurrCode") != null) {
			EmvTermConfig.setReferCurrCode(prop.getValue("ReferCurrCode"));
		}
		if (prop.getValue("CountryCode") != null) {
			EmvTermConfig.setCountryCode(prop.getValue("CountryCode"));
		}
		if (prop.getValue("TransCurrCode") != null) {
			EmvTermConfig.setTransCurrCode(prop.getValue("TransCurrCode"));
		}
		if (prop.getValue("TransType") != null) {
			EmvTermConfig.setTransType(Integer.parseInt(prop
					.getValue("TransType")));
		}
		if (prop.getValue("ForceOnline") != null) {
			EmvTermConfig.setForceOnline(Integer.parseInt(prop
					.getValue("ForceOnline")));
		}
		if (prop.getValue("GetDataPIN") != null) {
			EmvTermConfig.setGetDataPIN(Integer.parseInt(prop
					.getValue("GetDataPIN")));
		}
		if (prop.getValue("SurportPSESel") != null) {
			EmvTermConfig.setSurportPSESel(Integer.parseInt(prop
					.getValue("SurportPSESel")));
		}
		if (prop.getValue("UseTermAIPFlg") != null) {
			EmvTermConfig.setUseTermAIPFlg(Integer.parseInt(prop
					.getValue("UseTermAIPFlg")));
		}
		if (prop.getValue("TermAIP") != null) {
			EmvTermConfig.setTermAIP(ByteUtils.hexString2ByteArray(prop
					.getValue("TermAIP")));
		}
		if (prop.getValue("BypassAllFlg") != null) {
			EmvTermConfig.setBypassAllFlg(Integer.parseInt(prop
					.getValue("BypassAllFlg")));
		}
		if (prop.getValue("BypassPin") != null) {
			EmvTermConfig.setBypassPin(Integer.parseInt(prop
					.getValue("BypassPin")));
		}
		if (prop.getValue("BatchCapture") != null) {
			EmvTermConfig.setBatchCapture(Integer.parseInt(prop
					.getValue("BatchCapture")));
		}
		if (prop.getValue("AdviceFlg") != null) {
			EmvTermConfig.setAdviceFlg(Integer.parseInt(prop
					.getValue("AdviceFlg")));
		}
		if (prop.getValue("ScriptMethod") != null) {
			EmvTermConfig.setScriptMethod(Integer.parseInt(prop
					.getValue("ScriptMethod")));
		}
		if (prop.getValue("ForceAccept") != null) {
			EmvTermConfig.setForceAccept(Integer.parseInt(prop
					.getValue("ForceAccept")));
		}
		if (prop.getValue("Reserve") != null) {
			EmvTermConfig.setReserve(prop.getValue("Reserve"));
		}
		if (prop.getValue("ECTSIFlg") != null) {
			EmvTermConfig.setECTSIFlg(Integer.parseInt(prop
					.getValue("ECTSIFlg")));
		}
		if (prop.getValue("ECTSIVal") != null) {
			EmvTermConfig.setECTSIVal(Integer.parseInt(prop
					.getValue("ECTSIVal")));
		}
		if (prop.getValue("ECTTLFlg") != null) {
			EmvTermConfig.setECTTLFlg(Integer.parseInt(prop
					.getValue("ECTTLFlg")));
		}
		if (prop.getValue("ECTTLVal") != null) {
			EmvTermConfig.setECTTLVal(Integer.parseInt(prop
					.getValue("ECTTLVal")));
		}
		return EmvTermConfig;
	}

	/**
	 * Runs one transaction and blocks the calling thread until a callback sets emvFinish or
	 * emvFinishError. The wait polls every 100 ms and has no time limit. A null listener or
	 * transData returns -1 before any state is touched. On success it returns OFFLINE_APPROVED for
	 * the QPBOC flow and ONLINE_APPROVED otherwise; on error it returns ONLINE_DENIED,
	 * OFFLINE_DENIED or -1.
	 */
	public static int process(EmvTransData transData, EmvTransListener listener) {
		LogS.d(TAG, "process");
		timeout = 0;
		if (listener == null || transData == null) {
			LogS.d(TAG, "listener:" + listener + " transData:" + transData);
			return -1;
		}
		mListener = listener;
		EmvTransData = transData;
		// initEmvDatas must run before the flags are set below, because it clears isEasyProcess
		// and isQProcess and discards the previous kernel. This leaves mEMVL2Process null, so
		// initEmvProcess builds a fresh one.
		initEmvDatas();

		int channel = 0;

		int procType = 0;
		// The flow maps to a processing type: COMPLETE to 0, SIMPLE to 1, QPBOC to 2. Only SIMPLE
		// and QPBOC set a mode flag; those flags later change onReadRecord and getTlv.
		switch (EmvTransData.getFlow()) {
		case COMPLETE:
			procType = 0;
			LogS.e(TAG, "执行完整流程COMPLETE");
			break;
		case SIMPLE:
			procType = 1;
			LogS.e(TAG, "执行简易流程SIMPLE");
			break;
		case QPBOC:
			procType = 2;
			LogS.e(TAG, "执行QPBOC流程QPBOC");
			break;
		}

		// PICC maps to channel 1 and ICC to channel 0. The value is logged and passed to
		// initEmvProcess.
		switch (EmvTransData.getChannel()) {
		case PICC:
			channel = 1;
			break;
		case ICC:
			channel = 0;
			break;
		}
		LogS.d(TAG, "channel:" + channel);
		if (1 == procType) {
			isEasyProcess = true;
		}
		if (2 == procType) {
			isQProcess = true;
		}

		LogS.d(TAG, "procType:" + procType);
		LogS.e(TAG, "受理通道类型：" + procType);

		// initEmvDatas has just replaced the config with a new object. Unless that object already
		// carries a capability, the built-in defaults are loaded here.
		if (EmvTermConfig == null || EmvTermConfig.getCapability() == null) {
			LogS.d(TAG, "EmvTermConfig == null");
			EmvTermConfig = initEmvtermConfig();
		}
		// The QuickPass key index lists are pushed only when initialisation succeeded, and only
		// for the QPBOC flow. The kernel is started below even when initialisation returned -1.
		if (0 == initEmvProcess(channel)) {
			LogS.d(TAG, "0 == initEmvProcess(channel)");
			isGetCardLogs = false;
			isGetBalance = false;
			LogS.d(TAG, "isQProcess:" + isQProcess);
			if (isQProcess) {
				setQuickPassCapk();
				LogS.d(TAG, "setQuickPassCapk success:");
			}
		}

		StartEmvParameter parameter = new StartEmvParameter();
		parameter.setAutoMatchAppVersion(1);
		parameter.setFlashCardFlag(0);
		parameter.setICCLogQueryEnabled(false);

		LogS.d(TAG, "transData.getAmount():" + transData.getAmount());
		byte[] amount = ByteUtils.toBCDDataBytes(transData.getAmount());

		parameterGPO.setAmount(amount);
		if (transData.getTransNo() != null) {
			byte[] posSer = ByteUtils.toBCDDataBytes(transData.getTransNo());
			LogS.d(TAG, "transData.getTransNo():" + transData.getTransNo());
			parameterGPO.setTrace(posSer);
		}

		LogS.d(TAG, "transData.getTransType():" + EmvTermConfig.getTransType());
		parameterGPO.setServeType((byte) EmvTermConfig.getTransType());

		LogS.d(TAG, "transData.getTransDate():" + transData.getTransDate());
		// The transaction date is cut to its last digits before BCD conversion. An eight-digit
		// date with the year first loses its two leading digits and becomes six digits. A value of
		// two characters or fewer is used as it is.
		String date = transData.getTransDate();
		if (transData.getTransDate().length() > 2) {
			date = date.substring(2, date.length());
		}
		byte[] transDate = ByteUtils.toBCDDataBytes(date);
		LogS.d(TAG, "transDate:" + ByteUtils.toBCDString(transDate));
		parameterGPO.setDate(transDate);
		LogS.d(TAG, "transData.getTransTime():" + transData.getTransTime());
		byte[] transTime = ByteUtils.toBCDDataBytes(transData.getTransTime());

		parameterGPO.setTime(transTime);
		parameterGPO.setGACCtlFlag(ByteUtils.hexChar2Byte('2'));

		parameter.setGPOParameter(parameterGPO);
		parameter.setPSEFlag(0);
		parameter.setRecoveryFlag(0);
		// The return value of start() only goes to the log. Completion is decided by the callbacks
		// through the two flags polled in the loop below.
		int ret = mEMVL2Process.start(parameter);
		LogS.d(TAG, "ret:" + ret + " " + emvFinish + " " + emvFinishError);
		while (!emvFinish && !emvFinishError) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		LogS.e(TAG, "ret: emvFinish:" + emvFinish);
		LogS.e(TAG, "ret: emvFinishError:" + emvFinishError);

		// On error, PIN entry is cancelled, the pinpad is closed and the kernel is aborted before
		// the result is chosen. These steps free the pinpad even when the failure came from PIN
		// entry itself.
		if (emvFinishError) {
			PinPadProviderImpl.getInstance().cancelInput();
			LogS.d(TAG, "onCHVResponse pinpad cancel");
			PinPadProviderImpl.getInstance().close();
			mEMVL2Process.abort();
			if (ONLINE_DENIED) {
				LogS.d(TAG,
						"process : return EmvTransResult.ONLINE_DENIED.ordinal()");
				return EmvTransResult.ONLINE_DENIED.ordinal();
			} else if (OFFLINE_DENIED) {
				LogS.d(TAG,
						"process : return EmvTransResult.OFFLINE_DENIED.ordinal()");
				return EmvTransResult.OFFLINE_DENIED.ordinal();
			} else {
				LogS.d(TAG, "process : return -1");
				return -1;
			}

		}
		// Every success path maps to one of two results, decided only by the flow type. Contact
		// and contactless non-QPBOC flows report ONLINE_APPROVED even when the kernel reported
		// PBOC_OFFLINE_APPROVED.
		if (emvFinish) {
			mEMVL2Process.abort();

			if (isQProcess) {
				return EmvTransResult.OFFLINE_APPROVED.ordinal();
			} else {
				LogS.d(TAG,
						"process : return EmvTransResult.ONLINE_APPROVED.ordinal()");
				return EmvTransResult.ONLINE_APPROVED.ordinal();
			}
		}
		LogS.d(TAG, "process : return -1");
		mEMVL2Process.abort();
		return -1;
	}

	/**
	 * Resets every per-transaction field so nothing from an earlier call leaks into this one. It
	 * also restarts the process looper thread, replaces the PIN thread, and aborts and drops the
	 * kernel. process() calls it first; nothing else here calls it.
	 */
	private static void initEmvDatas() {

		LogS.e(TAG, "初始化数据start");
		EmvTermConfig = new EmvTermConfig();
		EmvAidParam = new EmvAidParam();
		EmvCapk = new EmvCapk();
		parameterGPO = new GPOParameter();

		isGetCardLogs = false;
		isGetBalance = false;
		isEnd2Online = false;
		isEasyProcess = false;
		isQProcess = false;

		emvFinish = false;
		emvFinishError = false;

		aidIndex = 0;
		capkIndex = 0;
		timeout = 0;
		selectedAID = new byte[8];
		Pinblock = null;
		isOfflineInput = false;
		authCode = null;
		ONLINE_DENIED = false;
		OFFLINE_DENIED = false;

		tlvList = null;
		isEnd2Online = false;
		onLineResult = -1;
		// removeAll called with the list itself removes every element, so each shared list is
		// emptied in place. Other holders of the same list object see it empty too.
		if (candidateAIDInfo != null && candidateAIDInfo.size() > 0) {
			candidateAIDInfo.removeAll(candidateAIDInfo);
		}
		if (listEmvCardLogs != null && listEmvCardLogs.size() > 0) {
			listEmvCardLogs.removeAll(listEmvCardLogs);
		}
		if (logs != null && logs.size() > 0) {
			logs.removeAll(logs);
		}
		// The old looper thread is ended and a new one started here, its handler awaited, because
		// the kernel callbacks post to it. The PIN thread is left for inputPin to start.
		if (processH != null) {
			if (processH.mHandler != null) {
				processH.mHandler.getLooper().quit();
			}
			processH = null;
			processH = new LooperThread();
			processH.start();
			// The spin waits until the new thread's run() has created its Handler. Without it, a
			// callback could post to processH.mHandler while it is still null. mHandler is
			// volatile so this thread sees the assignment.
			while (processH.mHandler == null) {
				Thread.yield();
			}
		}
		// The PIN thread is replaced with an unstarted one. inputPin starts it because its state
		// is NEW, and until then tcp.mHandler is null, so senders check for null first.
		if (tcp != null) {
			tcp = null;
			tcp = new PinInputThread();
		}
		if (driver != null) {
			driver = null;
		}
		if (mEMVL2Process != null) {
			mEMVL2Process.abort();
			mEMVL2Process = null;
		}
		LogS.e(TAG, "初始化数据end");

	}

	/**
	 * Passes one tag to the running kernel. The int tag is turned into uppercase hex, so 0x8A
	 * becomes "8A" and 0x9F26 becomes "9F26". With no kernel, a negative tag or null values, it
	 * sets emvFinishError, which ends any transaction in progress. A non-zero kernel result is
	 * only logged.
	 */
	public static void setTlv(int tag, byte[] values) {
		LogS.d(TAG, "setTlv");
		if (mEMVL2Process == null) {
			LogS.e(TAG, "==============21");
			emvFinishError = true;
			return;
		}
		LogS.d(TAG,
				"tag:" + Integer.toHexString(tag).toUpperCase() + " value:"
						+ BytesUtil.bytes2HexString(values) + " length:"
						+ values.length);
		if (tag < 0 || values == null) {
			LogS.e(TAG, "=============22");
			emvFinishError = true;
			return;
		}
		if (tlvList == null) {
			tlvList = new TLVDataList();
		}
		if (Integer.toHexString(tag).toUpperCase().equals("8A")) {
			authCode = BytesUtil.bytes2HexString(values);
		}

		// tlvList keeps the first value given for a tag, while the kernel receives every value. A
		// second setTlv for the same tag changes the kernel copy but not the host data sent later.
		if (!tlvList.contains(Integer.toHexString(tag).toUpperCase())) {
			tlvList.addTLV(TLVData.fromData(Integer.toHexString(tag)
					.toUpperCase(), values));
		}
		int ret = mEMVL2Process.setTLV(0,
				Integer.toHexString(tag).toUpperCase(), values);
		if (ret != 0) {
			LogS.e(TAG, "settlv失败！");
		}
	}

	/**
	 * Sets a TLV by tag string. With no kernel it returns quietly without setting an error flag.
	 * initApplication and onFinalSelect use it to push terminal data.
	 */
	public static void mSetTlv(String tag, byte[] values) {
		LogS.d(TAG, "mSetTlv");
		if (mEMVL2Process == null) {
			return;
		}
		LogS.d(TAG, "tag:" + tag + " value:"
				+ BytesUtil.bytes2HexString(values));

		int ret = mEMVL2Process.setTLV(0, tag, values);
		if (ret != 0) {
			LogS.e(TAG, "设置msettlv失败");
		}
	}

	/**
	 * Reads a tag from the kernel as raw bytes and returns the buffer even when getTLV failed. It
	 * returns null only when there is no kernel. In the QPBOC flow, tags 95, 9F27, 9F1E, 9F34, 84
	 * and 9F09 return fixed values instead of the kernel's data.
	 */
	public static byte[] getTlv(int tag) {
		LogS.d(TAG, "getTlv");
		if (mEMVL2Process == null)
			return null;
		LogS.d(TAG, "getTlv tag:" + tag);
		LogS.d(TAG, "getTlv tag:" + Integer.toHexString(tag).toUpperCase());
		BytesBuffer buffer = new BytesBuffer();
		int ret = mEMVL2Process.getTLV(Integer.toHexString(tag).toUpperCase(),
				buffer);
		if (ret != 0) {
			LogS.e(TAG, "getTlv失败");
		}
		LogS.d(TAG, "getTlv buffer:" + BytesUtil.bytes2HexString(buffer.getData())+ " length:"
				+ buffer.getData().length);
		// The logged length gets a "0" prefix for one digit and "00" for longer values, so 5 logs
		// as "05" and 12 as "0012".
		LogS.d(TAG, "getTlv length:"
				+ (buffer.getData().length > 9 ? "00" + buffer.getData().length
						: "0" + buffer.getData().length));
		if (Integer.toHexString(tag).toUpperCase().equals("95")
				&& isQProcess == true) {
			LogS.e(TAG, "======获取tag95=======");
			return ByteUtils.hexString2ByteArray("0000000000");
		}
		if (Integer.toHexString(tag).toUpperCase().equals("9F27")
				&& isQProcess == true) {
			LogS.e(TAG, "======获取tag9F27=======");
			return ByteUtils.hexString2ByteArray("80");
		}

		if (isQProcess == true) {
			if (Integer.toHexString(tag).toUpperCase().equals("9F1E")) {
				return ByteUtils.hexString2ByteArray("3034313432363437");
			} else if (Integer.toHexString(tag).toUpperCase().equals("9F34")) {
				return ByteUtils.hexString2ByteArray("020000");
			} else if (Integer.toHexString(tag).toUpperCase().equals("84")) {
				return ByteUtils
						.hexString2ByteArray("A0000003330101021122334455667788");
			} else if (Integer.toHexString(tag).toUpperCase().equals("9F09")) {
				return ByteUtils.hexString2ByteArray("0020");
			}

		}
		return buffer.getData();
	}

	/**
	 * Converts each ICCLog into an EmvCardLog of hex strings and inserts it at the same index in
	 * listEmvCardLogs. That list must be non-null, and at least i long for each index, or add
	 * throws. The TLV field is cut or zero-padded to 256 bytes while TlvLen keeps the true length:
	 * a 40-byte TLV gives 512 hex characters and "40".
	 */
	public static void setCardLogSList(ArrayList<ICCLog> iccLog) {
		EmvCardLog EmvCardLogs;
		for (int i = 0; i < iccLog.size(); i++) {
			EmvCardLogs = new EmvCardLog();
			EmvCardLogs.setAmt(ByteUtils.toHexString(iccLog.get(i).getAmount()));
			EmvCardLogs.setAmtExist(iccLog.get(i).getAmtFlg() > 0);
			EmvCardLogs.setOtherAmt(ByteUtils.toHexString(iccLog.get(i)
					.getAmountOth()));
			EmvCardLogs.setOtherAmtExist(iccLog.get(i).getAmtOthFlg() > 0);
			EmvCardLogs.setAtc(ByteUtils.toHexString(iccLog.get(i).getATC()));
			EmvCardLogs.setAtcExist(iccLog.get(i).getATCFlg() > 0);
			EmvCardLogs.setCntCode(ByteUtils.toHexString(iccLog.get(i)
					.getCntCode()));
			EmvCardLogs.setCntCodeExist(iccLog.get(i).getCntCFlg() > 0);
			EmvCardLogs.setCurCode(ByteUtils.toHexString(iccLog.get(i)
					.getCurCode()));
			EmvCardLogs.setCurExist(iccLog.get(i).getCurCFlg() > 0);
			EmvCardLogs.setTransDate(ByteUtils.toHexString(iccLog.get(i)
					.getDate()));
			EmvCardLogs.setDateExist(iccLog.get(i).getDateFlg() > 0);
			EmvCardLogs.setTransTime(ByteUtils.toHexString(iccLog.get(i)
					.getTime()));
			EmvCardLogs.setTimeExist(iccLog.get(i).getTimeFlg() > 0);
			byte[] TLV = iccLog.get(i).getTLV();

			EmvCardLogs.setTlv(ByteUtils.toHexString(arrayCopy(TLV, 256)));
			EmvCardLogs.setTlvLen(TLV.length + "");
			EmvCardLogs.setMerchName(ByteUtils.toHexString(iccLog.get(i)
					.getMchName()));
			EmvCardLogs.setMerchNameExist(iccLog.get(i).getMchFlg() > 0);
			EmvCardLogs.setServeType(ByteUtils.toHexString(iccLog.get(i)
					.getServeType()));
			EmvCardLogs.setIs9Cexist(iccLog.get(i).getSevFlg() > 0);
			listEmvCardLogs.add(i, EmvCardLogs);
		}

	}

	@SuppressLint("SdCardPath")
	public static void setAidParam(Context context, EmvAidParam emvAidParam) {
		LogS.e(TAG, "setAidParam");
		if (emvAidParam == null) {
			LogS.e(TAG, "设置AidParam失败！");
			return;
		}

		EmvAidParam = emvAidParam;

		if (aidIndex >= aidCounts) {
			aidIndex = 0;
		}
		PropConfiguration prop = new PropConfiguration(context, "/params/",
				("aid" + aidIndex + ".prop"),
				WRITE);
		LogS.e(TAG, "==设置的IC卡参数===" + "aid:" + emvAidParam.getAID() + " SelFlag:"
				+ emvAidParam.getSelFlag() + " Version:"
				+ emvAidParam.getVersion() + " TacDenial:"
				+ emvAidParam.getTacDenial() + " TacDefualt:"
				+ emvAidParam.getTacDefualt() + " TacOnline:"
				+ emvAidParam.getTacOnline() + " FloorLimit:"
				+ emvAidParam.getFloorLimit() + " Threshold:"
				+ emvAidParam.getThreshold() + " MaxTargetPer:"
				+ emvAidParam.getMaxTargetPer() + " TargetPer:"
				+ emvAidParam.getTargetPer() + " dDOL:" + emvAidParam.getdDOL()
				+ " OnlinePin:" + emvAidParam.getOnlinePin() + " ECTTLFlg:"
				+ emvAidParam.getECTTLFlg() + " RdClssFLmt:"
				+ emvAidParam.getRdClssFLmt() + " RdClssTxnLmt:"
				+ emvAidParam.getRdClssTxnLmt() + " RdCVMLmt"
				+ emvAidParam.getRdCVMLmt());
		if (emvAidParam.getAID() != null) {
			prop.setValue("aid", emvAidParam.getAID());
		}
		prop.setValue("SelFlag", emvAidParam.getSelFlag() + "");
		if (emvAidParam.getVersion() != null) {
			prop.setValue("Version", emvAidParam.getVersion());
		}
		if (emvAidParam.getTacDenial() != null) {
			prop.setValue("TacDenial", emvAidParam.getTacDenial());
		}
		if (emvAidParam.getTacDefualt() != null) {
			prop.setValue("TacDefualt", emvAidParam.getTacDefualt());
		}
		if (emvAidParam.getTacOnline() != null) {
			prop.setValue("TacOnline", emvAidParam.getTacOnline());
		}
		prop.setValue("FloorLimit", emvAidParam.getFloorLimit() + "");
		prop.setValue("Threshold", emvAidParam.getThreshold() + "");
		prop.setValue("MaxTargetPer", emvAidParam.getMaxTargetPer() + "");
		prop.setValue("TargetPer", emvAidParam.getTargetPer() + "");
		if (emvAidParam.getdDOL() != null) {
			prop.setValue("dDOL", emvAidParam.getdDOL());
		}
		prop.setValue("OnlinePin", emvAidParam.getOnlinePin() + "");
		prop.setValue("ECTTLFlg", emvAidParam.getECTTLFlg() + "");
		prop.setValue("RdClssFLmt", emvAidParam.getRdClssFLmt() + "");
		prop.setValue("RdClssTxnLmt", emvAidParam.getRdClssTxnLmt() + "");
		prop.setValue("RdCVMLmt", emvAidParam.getRdCVMLmt() + "");
		prop.saveFile("saveAidParam");
		aidIndex++;

	}

	/**
	 * Reads all ten AID slots and returns them in slot order. SelFlag and the limit and percentage
	 * keys are parsed without a null check, so a slot that was never written makes parseInt or
	 * parseLong throw NumberFormatException. onFinalSelect relies on this list to match the card's
	 * AID.
	 */
	public static List<EmvAidParam> getAidParam(Context context) {
		LogS.d(TAG, "getAidParam");
		List<EmvAidParam> mEmvAidParam = new ArrayList<EmvAidParam>();
		for (int i = 0; i < aidCounts; i++) {
			PropConfiguration prop = new PropConfiguration(context,
					"/params/", ("aid" + i + ".prop"),
					READ);
			LogS.d(TAG, "i=" + i);
			LogS.d(TAG, "aid=" + prop.getValue("aid"));
			EmvAidParam emvGetAidParam = new EmvAidParam();

			emvGetAidParam.setAID(prop.getValue("aid"));
			emvGetAidParam.setSelFlag(Integer.parseInt(prop
					.getValue("SelFlag")));
			if (prop.getValue("Version") != null) {
				emvGetAidParam.setVersion(prop.getValue("Version"));
			}
			if (prop.getValue("TacDenial") != null) {
				emvGetAidParam.setTacDenial(prop.getValue("TacDenial"));
			}
			if (prop.getValue("TacDefualt") != null) {
				emvGetAidParam.setTacDefualt(prop.getValue("TacDefualt"));
			}
			if (prop.getValue("TacOnline") != null) {
				emvGetAidParam.setTacOnline(prop.getValue("TacOnline"));
			}
			emvGetAidParam.setFloorLimit(Long.parseLong(prop
					.getValue("FloorLimit")));
			emvGetAidParam.setThreshold(Long.parseLong(prop
					.getValue("Threshold")));
			emvGetAidParam.setMaxTargetPer(Integer.parseInt(prop
					.getValue("MaxTargetPer")));
			emvGetAidParam.setTargetPer(Integer.parseInt(prop
					.getValue("TargetPer")));
			if (prop.getValue("dDOL") != null) {
				emvGetAidParam.setdDOL(prop.getValue("dDOL"));
			}
			emvGetAidParam
					.setOnlinePin(Integer.parseInt(prop.getValue("OnlinePin")));
			emvGetAidParam.setECTTLFlg(Integer.parseInt(prop
					.getValue("ECTTLFlg")));
			emvGetAidParam.setRdClssFLmt(Long.parseLong(prop
					.getValue("RdClssFLmt")));
			emvGetAidParam.setRdClssTxnLmt(Long.parseLong(prop
					.getValue("RdClssTxnLmt")));
			emvGetAidParam.setRdCVMLmt(Long.parseLong(prop
					.getValue("RdCVMLmt")));
			mEmvAidParam.add(i, emvGetAidParam);
		}
		return mEmvAidParam;
	}

	@SuppressLint("SdCardPath")
	public static void clearTermAid(Context context) {
		int temp = aidIndex;
		PropConfiguration prop;
		for (int i = 0; i < temp; i++) {
			prop = new PropConfiguration(context, "/params/",
					("aid" + i + ".prop"), WRITE);
			prop.clear();
		}
		aidIndex = 0;
		LogS.d(TAG, "clearTermAid");
	}

	@SuppressLint("SdCardPath")
	public static void setCapk(Context context, EmvCapk emvCapk) {
		LogS.d(TAG, "setCapk");
		EmvCapk = emvCapk;

		if (emvCapk == null) {
			return;
		}
		if (capkIndex >= capkCounts) {
			capkIndex = 0;
		}
		PropConfiguration prop = new PropConfiguration(context, "/params/",
				("capk" + capkIndex + ".prop"),
				WRITE);
		prop.setValue("rid", emvCapk.getRID());
		prop.setValue("KeyID", emvCapk.getKeyID() + "");
		prop.setValue("Modul", emvCapk.getModul());
		prop.setValue("Exponent", emvCapk.getExponent());
		prop.setValue("CheckSum", emvCapk.getCheckSum());
		prop.setValue("ExpDate", emvCapk.getExpDate());
		prop.setValue("HashInd", emvCapk.getHashInd() + "");
		prop.setValue("ArithInd", emvCapk.getArithInd() + "");
		prop.saveFile("saveCapk");
		LogS.e(TAG, "保存公钥：" + capkIndex + "  " + "RID:" + emvCapk.getRID()
				+ "   KeyID:" + emvCapk.getKeyID() + "   Moudul:"
				+ emvCapk.getModul() + "   Exponent:" + emvCapk.getExponent()
				+ "   CheckSum:" + emvCapk.getCheckSum() + "   ExpDate:"
				+ emvCapk.getExpDate() + "   HashInd:" + emvCapk.hashCode()
				+ "   ArithInd:" + emvCapk.getArithInd() + "==");
		capkIndex++;
		EmvCapk = emvCapk;
	}

	/**
	 * Returns the keys from the twenty slots, skipping any slot whose rid is missing or is the
	 * literal text "null". The result is packed, so list positions do not match slot numbers. A
	 * null context returns null. A valid context also becomes mContext.
	 */
	public static List<EmvCapk> getCapk(Context context) {
		LogS.d(TAG, "getCapk index:");
		if (context == null) {
			return null;
		}
		mContext = context;
		EmvCapk emvCapk;
		List<EmvCapk> mEmvCapk = new ArrayList<EmvCapk>();
		for (int i = 0; i < capkCounts; i++) {
			PropConfiguration prop = new PropConfiguration(context,
					"/params/", ("capk" + i + ".prop"),
					READ);
			LogS.d(TAG, "i = " + i);
			emvCapk = new EmvCapk();
			if (prop.getValue("rid") != null
					&& !prop.getValue("rid").equals("null")) {

				emvCapk.setRID(prop.getValue("rid"));
				if (prop.getValue("KeyID") != null) {
					emvCapk.setKeyID(Integer.parseInt(prop.getValue("KeyID")));
				}
				if (prop.getValue("Modul") != null) {
					emvCapk.setModul(prop.getValue("Modul"));
				}
				if (prop.getValue("Exponent") != null) {
					emvCapk.setExponent(prop.getValue("Exponent"));
				}
				if (prop.getValue("CheckSum") != null) {
					emvCapk.setCheckSum(prop.getValue("CheckSum"));
				}
				if (prop.getValue("ExpDate") != null) {
					emvCapk.setExpDate(prop.getValue("ExpDate"));
				}
				if (prop.getValue("HashInd") != null) {
					emvCapk.setHashInd(Integer.parseInt(prop
							.getValue("HashInd")));

				}
				if (prop.getValue("ArithInd") != null) {
					emvCapk.setArithInd(Integer.parseInt(prop
							.getValue("ArithInd")));
				}
				mEmvCapk.add(emvCapk);
			}

		}
		return mEmvCapk;
	}

	@SuppressLint("SdCardPath")
	public static void clearCapk(Context context) {
		int temp = capkIndex;
		PropConfiguration prop;
		for (int i = 0; i < temp; i++) {
			prop = new PropConfiguration(context, "/params/",
					("capk" + i + ".prop"), WRITE);
			prop.clear();
		}
		capkIndex = 0;
		LogS.d(TAG, "clearCapk");
	}

	/**
	 * Receives the kernel's callbacks. Each method either answers the kernel at once with next()
	 * or a similar call, moves the work to the executor or a looper thread, or sets emvFinish or
	 * emvFinishError to end the wait in process().
	 */
	@SuppressLint("HandlerLeak")
	static EMVL2Process.EMVL2ProcessHandler handler = new EMVL2Process.EMVL2ProcessHandler() {
		@Override
		public void onSelectApplication(
				List<CandidateAIDInfo> candidateAIDInfo, int aidSelType) {
			LogS.e(TAG, "handler是否包含2F01:" + candidateAIDInfo.contains(("2F01")));

			try {
				EmvProviderImpl.candidateAIDInfo.clear();
				EmvProviderImpl.candidateAIDInfo.addAll(candidateAIDInfo);
				if (candidateAIDInfo.contains(("2F01"))) {
					ke("2F01");
				} else {
					for (int i = 0; i < candidateAIDInfo.size(); i++) {
						LogS.d(TAG,
								"onSelectApplication start  candidateAIDInfo.get(i).appName:"
										+ candidateAIDInfo.get(i).getAppName());
						LogS.d(TAG, new String(candidateAIDInfo.get(i)
								.getAppName()));
						if (BytesUtil.bytes2HexString(
								candidateAIDInfo.get(i).getAppName()).startsWith(
								"DF")) {
							ke(BytesUtil.bytes2HexString(candidateAIDInfo.get(
									i).getAppName()));
							return;
						}
					}
					LogS.d(TAG, "onSelectApplication  aid:");

					ke(new String(candidateAIDInfo.get(0).getAppName()));
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 1;
				processH.mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}

		// Finds the candidate whose name bytes equal menu.getBytes() in the platform charset. On a
		// match it records the AID and asks the kernel to select it in the transaction's slot. A
		// result of 0 posts message 1; any other result fails with CLSS_FAILED and onLineResult
		// -101. No match also posts message 1.
		private void ke(String menu) throws Exception {
			boolean findAID = false;
			CandidateAIDInfo aid = null;
			for (int i = 0; i < candidateAIDInfo.size(); i++) {
				LogS.e(TAG, "匹配应用名称：" + (menu));
				if (Arrays.equals(candidateAIDInfo.get(i).getAppName(),
						(menu.getBytes()))) {
					findAID = true;
					aid = candidateAIDInfo.get(i);
					break;
				}
			}
			if (findAID) {
				selectedAID = aid.getAID();
				LogS.e(TAG, "已选择AID：" + menu);
				if (0 == mEMVL2Process.selectApplication(menu,
						EmvTransData.getSlotNo())) {
					// 由处理线程解析所选应用并继续流程
					Message msg = new Message();
					msg.what = 1;
					processH.mHandler.sendMessage(msg);
				} else {
					LogS.e(TAG, "PBOC内核驱动，选择应用失败");
					emvFinishError = true;
					onLineResult = -101;
					errorCode = EmvConstant.CLSS_FAILED;
				}
			} else {
				LogS.e(TAG, "未找到AID：" + menu);
				Message msg = new Message();
				msg.what = 1;
				processH.mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onFinalSelectDataResponsed(byte[] finalSelectData) {
			LogS.d(TAG, "onFinalSelectDataResponse");

			mEMVL2Process.reSelectApp(false);
			LogS.d(TAG,
					"finalSelectData:"
							+ BytesUtil.bytes2HexString(finalSelectData));
			Message msg = new Message();
			msg.what = 1;
			processH.mHandler.sendMessage(msg);
		}

		@Override
		public void onFinalResponsed(byte[] finalData) {
			LogS.d(TAG, "onFinalResponsed:"
					+ BytesUtil.bytes2HexString(finalData));
			Message msg = new Message();
			msg.what = 2;
			Bundle data = new Bundle();
			data.putByteArray("cardLog", finalData);
			msg.setData(data);

			processH.mHandler.sendMessage(msg);
			LogS.d(TAG, "onFinalResponsed finish");
		}

		// A PIN thread that has started is sent message 0, and the wait in process() ends.
		@Override
		public void onErrorResponsed(int errorCode) {
			LogS.e(TAG, "onErrorResponsed:" + errorCode);
			Message msg = new Message();
			msg.what = 0;
			if (tcp.mHandler != null)
				tcp.mHandler.sendMessage(msg);

			emvFinishError = true;
			// onLineResult -100 marks the error as coming from the kernel, as opposed to -101 from
			// selection or a listener result.
			onLineResult = -100;
		}

		@Override
		public void onSwipeErrorResponsed(int retCode) {
			LogS.e(TAG, "onSwipeErrorResponsed:" + retCode);
			Message msg = new Message();

			msg.what = 0;
			if (tcp.mHandler != null)
				tcp.mHandler.sendMessage(msg);
		}

		@Override
		public void onInformResultResponsed(int retCode) {
			LogS.e(TAG, "onInformResultResponsed:" + retCode);
			switch (retCode) {
			case EMVCoreConstrants.ICC_ONLINE_APPROVED: // online success
				LogS.e(TAG, "===online success===");
				emvFinish = true;
				break;
			case EMVCoreConstrants.ICC_CARD_ERROR: // send error
				LogS.e(TAG, "===card error===");
				emvFinishError = true;
				break;
			case EMVCoreConstrants.ICC_PIN_ERROR: // 脱机PIN校验,send error
				LogS.e(TAG, "===pin error===");
				isOfflineInput = true;
				emvFinishError = true;
				Pinblock = null;
				isEnd2Online = true;
				PinPadProviderImpl
						.getInstance()
						.getHandler()
						.sendEmptyMessage(MessageConst.MSG_PIN_AUTO_TIMEOUT_O);
				break;

			default:
				LogS.d(TAG, "retCode:" + retCode);
				break;
			}
		}

		@Override
		public void onConfirmCardNoResponsed(byte[] cardNo, int finalSelectFlag) {
			LogS.d(TAG, "onConfirmCardNoResponsed");
			boolean isSelect = cardNo != null && cardNo.length > 0;
			if (isSelect) {
				mEMVL2Process.reSelectApp(true);
				try {
					mEMVL2Process.next(EMVL2Process.SEND_IGNORE_FLAG);
				} catch (Exception e) {
					emvFinishError = true;
					errorCode = EmvConstant.CLSS_FAILED;
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onSelectFailedResponsed() {
			LogS.d(TAG, "onSelectFailedResponsed");
			emvFinishError = true;
			errorCode = EmvConstant.CLSS_FAILED;
		}

		@Override
		public void onReceiveExceptionResponsed(int exType) {
			LogS.d(TAG, "exType:" + exType); // 异常码
			LogS.e(TAG, "==============onReceiveExceptionResponsed");
			emvFinishError = true;
			errorCode = EmvConstant.CLSS_FAILED;
		}

		@Override
		public void onGecEnabledResponsed() {
			LogS.d(TAG, "onGecEnabledResponsed");
			mEMVL2Process.next(0x00);
		}

		@Override
		public void onProcessRestrictResponsed() {
			try {
				TerminalRiskManageData tmd = new TerminalRiskManageData();
				tmd.setForcedOnline((byte) 0);
				tmd.setForcedTransPercentageCheck((byte) 1);
				tmd.setFloorLimitChecking((byte) 1);
				tmd.setRandomTransPerc((byte) 1);
				int Target[] = new int[] { 20 };
				tmd.setPercentageTarget(Target);
				int MaxTarget[] = new int[] { 40 };
				tmd.setPercentageMaxTarget(MaxTarget);
				int FloorLimit[] = new int[] { 1000000 };
				tmd.setFloorLimit(FloorLimit);
				tmd.setThreshold(new int[] { 10000 });
				mEMVL2Process.startProcessRestrict(tmd);
				LogS.d(TAG, "onProcessRestrictResponsed");
				mEMVL2Process.next(0x00);
			} catch (Exception e1) {
				emvFinishError = true;
				errorCode = EmvConstant.CLSS_FAILED;
				e1.printStackTrace();
			}
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onInformPinVerifyResponsed(CVMData cvmData, int CVMFlag) {
			LogS.d(TAG, "onInformPinVerifyResponsed:CVMFlag:" + CVMFlag);
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			inputPin(cvmData, CVMFlag);
		}

		@Override
		public void onPBOCFlowResponsed(int scriptResult) {
			LogS.d(TAG, "onPBOCFlowResponsed");
			switch (scriptResult) {
			case EMVCoreConstrants.PBOC_ONLINE_APPROVED: // PBOC online
															// approved
				LogS.d(TAG, "C-PBOC FLOW END || online success");
				emvFinish = true;
				emvFinishError = false;
				break;
			case EMVCoreConstrants.PBOC_ONLINE_DENIED: // PBOC online denied
				LogS.d(TAG, "C-PBOC FLOW END || online failed");
				emvFinishError = true;
				ONLINE_DENIED = true;
				OFFLINE_DENIED = false;
				errorCode = EmvConstant.CLSS_FAILED;
				break;
			case EMVCoreConstrants.PBOC_OFFLINE_APPROVED: // PBOC offline
															// approved
				LogS.d(TAG, "C-PBOC FLOW END || offline success");
				emvFinish = true;
				emvFinishError = false;
				break;
			case EMVCoreConstrants.PBOC_OFFLINE_DENIED: // PBOC offline denied
				LogS.d(TAG, "C-PBOC FLOW END || offline failed");
				emvFinishError = true;
				ONLINE_DENIED = false;
				OFFLINE_DENIED = true;
				errorCode = EmvConstant.CLSS_FAILED;
				break;
			case EMVCoreConstrants.PBOC_ERROR: // PBOC error
				LogS.d(TAG, "C-PBOC FLOW END || error");
				emvFinishError = true;
				ONLINE_DENIED = false;
				OFFLINE_DENIED = false;
				errorCode = EmvConstant.CLSS_FAILED;
				break;
			case EMVCoreConstrants.PBOC_ACCEPT: // PBOC accept
				LogS.d(TAG, "C-PBOC FLOW END || online accept");
				emvFinishError = true;
				ONLINE_DENIED = false;
				OFFLINE_DENIED = false;
				errorCode = EmvConstant.CLSS_FAILED;
				break;
			case EMVCoreConstrants.PBOC_DENIAL: // PBOC denial
				LogS.d(TAG, "C-PBOC FLOW END || online denial");
				emvFinishError = true;
				ONLINE_DENIED = true;
				OFFLINE_DENIED = false;
				errorCode = EmvConstant.CLSS_FAILED;
				break;
			}
		}

		@Override
		public void onReceivePAN(byte[] bs) {
			LogS.d(TAG, "onReceivePAN");
			if (isGetICCardNo) {
				CardInfo info = new CardInfo();
				info.setDriverReference("LDPBCDriver");
				try {
					info.setReferenceNo(new String(bs, "GBK"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				info.setFlashCardFlag((byte) 0);
				info.setUnionQuickPass((byte) 0);
				info.setServiceCodeFlag((byte) 0);
				info.setServiceCode("121");
				try {
					LogS.d(TAG, "onFindFinalCardNo");
					mListener.onFindCard(info);
				} catch (Exception e) {
					emvFinishError = true;
					errorCode = EmvConstant.CLSS_FAILED;
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onPINBlockSecondGAC(byte[] bs) {
			LogS.d(TAG, "onPINBlockSecondGAC:" + bs);
		}

		@Override
		public void onOnlineProcessResponsed() {
			LogS.d(TAG, "onOnlineProcessResponsed");
			EmvProviderImpl.onOnlineProcess();

		}

		@Override
		public void onScriptResultResponsed(int retCode) {
			LogS.e(TAG, "onScriptResultResponsed:" + retCode);
			switch (retCode) {
			case EMVCoreConstrants.SCRIPT_ZERO:
				LogS.e(TAG, "脚本结果非0");

				break;
			case EMVCoreConstrants.SCRIPT_NOT_RECEIVED:
				LogS.e(TAG, "脚本未接收");
				break;
			case EMVCoreConstrants.SCRIPT_SENT:
				LogS.e(TAG, "脚本已发送");
				break;
			case EMVCoreConstrants.SEND_SCRIPT:
				LogS.e(TAG, "发送脚本");
				break;
			}
		}

		// 状态为0x74时，与纯电子现金AID比对
		@Override
		public void onBackRFCSelectFailedResponsed(int SlotNo, int clssStatus,
				int DebugStatus, byte[] FCIAddress, int FCILen) {
			LogS.d(TAG, "onBackRFCSelectFailedResponsed");

			// Copies the first 8 bytes of the FCI for the comparison. An FCIAddress shorter than 8
			// bytes makes System.arraycopy throw. A match with status 0x74 signals the PIN thread
			// with message 0; every other case is only logged.
			byte[] newFCIAddress = new byte[8];
			System.arraycopy(FCIAddress, 0, newFCIAddress, 0, 8);
			LogS.e(TAG, "纯电子现金AID："
					+ BytesUtil.bytes2HexString(PURELY_EC_AID));
			LogS.e(TAG, "FCIAddress:"
					+ BytesUtil.bytes2HexString(newFCIAddress));
			if (DebugStatus == 0X74) {
				if (Arrays.equals(PURELY_EC_AID, newFCIAddress)) {
					LogS.e(TAG, "对比纯电子现金AID成功");

					Message msg = new Message();
					msg.what = 0;
					if (tcp.mHandler != null)
						tcp.mHandler.sendMessage(msg);
				} else {
					LogS.e(TAG, "对比纯电子现金AID失败");
				}
			}

		}

		@Override
		public void onFinalAppListResponsed(
				List<CandidateAIDInfo> candidateAIDInfo,
				BytesBuffer fciWithoutIssuerScript, int step) {
			LogS.d(TAG,
					"onFinalAppListResponsed"
							+ BytesUtil.bytes2HexString(fciWithoutIssuerScript
									.getData()));
			if (candidateAIDInfo != null && candidateAIDInfo.size() > 0) {
				for (int i = 0; i < candidateAIDInfo.size(); i++) {
					LogS.d(TAG,
							"onSelectApplication  candidateAIDInfo.get(i).appName:"
									+ candidateAIDInfo.get(i).getAppName());
				}
			}
		}

		@Override
		public void onPromptForReTapCardResponsed() {
			Message msg = new Message();
			msg.what = 3;
			processH.mHandler.sendMessage(msg);
		}

		@Override
		public void onCardConsumptionCallbackResponsed(final CardInfo cardInfo) {
			LogS.d(TAG, "onCardConsumptionCallbackResponsed");
			ExecutorServiceImpl.getInstance().execute(new Thread() {
				@Override
				public void run() {
					if (cardInfo == null) {
						LogS.d(TAG, "cardinfo is null");
						return;
					}
					LogS.d(TAG, "onReceivePAN :" + cardInfo.getBalance());
					int ret = mEMVL2Process.resumeProcess();
					LogS.d(TAG, "onReceivePAN resumeProcess:" + ret);

				}
			});

		}

		@Override
		public void onPerformTransActionsResponsed(byte[] authorisationCode) {
			LogS.d(TAG, "onPerformTransActionsResponsed");

		}

		@Override
		public void onFormatReusltResponsed() {
			byte[] b_reuslt = getTlv(0x9F5D);
			if (b_reuslt != null) {
				ecbalance = ByteUtils.toPlanString(b_reuslt, 2);
				ecbalance = BytesUtil.getMoneyFormat(ecbalance);
				LogS.d(TAG, "cardinfo ecbalance : " + ecbalance);
			} else
				LogS.d(TAG, "cardinfo is null");
		}

		@Override
		public void onSwipeCardResponsed(int slotNo, int clssCardType, int status) {
			LogS.d(TAG, "onSwipeCardResponsed");
		}

		// Handles application selection on three paths. The card-log path reads the ICC log of the
		// first candidate. The balance path selects PURELY_EC_AID when present, else the first
		// AID. The normal path lets the listener choose when there are several candidates and
		// takes the only one otherwise. An empty list records EMV_NO_APP without setting a flag.
		public void onAppSelection(boolean respInt, List<CandidateAIDInfo> appList, byte[] respByte)
		{
			LogS.d(TAG, "onAppSelection");
			LogS.d(TAG, "onAppSelection respInt:" + respInt + " respByte:" + respByte);
			candidateAIDInfo.clear();
			try
			{
				if(appList == null || appList.size() <= 0)
				{
					LogS.d(TAG, "onAppSelection applist==null");
					errorCode = EmvConstant.EMV_NO_APP;
				} else
				{
					LogS.d(TAG, "appNameList:" + appList);
					candidateAIDInfo.addAll(appList);
					LogS.e(TAG, "onAppSelection\u65f6\u5019 isGetCardLog\u7684\u503c\uff1a" + isGetCardLogs);
					LogS.e(TAG, "onAppSelection\u65f6\u5019 isGetBalance\u7684\u503c\uff1a" + isGetBalance);
					if(isGetCardLogs)
					{
						LogS.e(TAG, String.valueOf(candidateAIDInfo.size()));
						for(int i = 0; i < candidateAIDInfo.size(); i++)
							LogS.e(TAG, ByteUtils.byteArray2HexString(candidateAIDInfo.get(i).getAID()));

						// New lists are made just before setCardLogSList, which inserts at
						// matching indexes and needs an empty list to start with. This path does
						// not call next(), so the kernel is not advanced here.
						logs = new ArrayList<ICCLog>();
						listEmvCardLogs = new ArrayList<EmvCardLog>();
						mEMVL2Process.getICCLog(candidateAIDInfo.get(0).getAID(), logs);
						setCardLogSList(logs);
						isGetCardLogs = false;
						flag = false;
					} else
					if(isGetBalance)
					{
						SelectedAID selectedAID = new SelectedAID();
						LogS.e(TAG, String.valueOf(candidateAIDInfo.size()));
						// For a balance query, PURELY_EC_AID is chosen when it is among the
						// candidates; otherwise the first candidate is chosen. index stays -1 when
						// there is no match.
						int index = -1;
						for(int i = 0; i < candidateAIDInfo.size(); i++)
						{
							LogS.e(TAG, ByteUtils.byteArray2HexString(candidateAIDInfo.get(i).getAID()));
							if(Arrays.equals(PURELY_EC_AID, candidateAIDInfo.get(i).getAID()))
							{
								index = i;
								break;
							}
						}
						if(index >= 0)
							selectedAID.setAID(candidateAIDInfo.get(index).getAID());
						else
							selectedAID.setAID(candidateAIDInfo.get(0).getAID());
						LogS.d(TAG, "appNameList isGetBalance index:" + index);
						mEMVL2Process.next(selectedAID.toBinary());
					} else
					{
						LogS.d(TAG, "candidateAIDInfo size:" + candidateAIDInfo.size() + " appList size:" + appList.size());
						// The listener's index is used on candidateAIDInfo, which was filled from
						// appList in the same order, so index i in the name list matches candidate
						// i. A negative index fails the flow. An index of at least the list size
						// throws, and the catch fails the flow.
						if(candidateAIDInfo.size() > 1)
						{
							ArrayList<String> aid = new ArrayList<String>();
							for(int i = 0; i < appList.size(); i++)
							{
								try
								{
									String name = "";
									byte data[] = null;
									// Each display name comes from the first of these that is
									// present: the APN decoded as GBK, the application label
									// decoded as GBK, or the AID as hex.
									byte apn[] = appList.get(i).getAPN();
									LogS.d(TAG, "onSelAp apn\uFF1A" + ByteUtils.byteArray2HexString(apn));
									if(apn == null || apn.length == 0)
									{
										byte applable[] = appList.get(i).getAppLabel();
										if(applable != null && applable.length > 0)
										{
											data = appList.get(i).getAppLabel();
											name = new String(data, "GBK");
											LogS.d(TAG, "onSelAp AppLabel\uFF1A" + ByteUtils.byteArray2HexString(appList.get(i).getAppLabel()));
										} else
										{
											data = appList.get(i).getAID();
											name = ByteUtils.byteArray2HexString(appList.get(i).getAID());
											LogS.d(TAG, "onSelAp AID\uFF1A" + ByteUtils.byteArray2HexString(appList.get(i).getAID()));
										}
									} else
									{
										data = apn;
										name = new String(data, "GBK");
									}
									LogS.d(TAG, "onSelAp data\uFF1A" + data + " name\uFF1A" + name);
									aid.add(i, name);
								}
								catch(UnsupportedEncodingException e)
								{
									emvFinish = false;
									emvFinishError = true;
									errorCode = EmvConstant.CLSS_FAILED;
									e.printStackTrace();
								}
							}
							LogS.d(TAG, "onSelAp to sdk");
							int ret = mListener.onWaitAppSelect(aid, respInt);
							if(ret < 0)
							{
								emvFinish = false;
								emvFinishError = true;
								errorCode = EmvConstant.CLSS_FAILED;
								LogS.e(TAG, "==============1");
							} else
							{
								SelectedAID selectedAID = new SelectedAID();
								selectedAID.setAID(candidateAIDInfo.get(ret).getAID());
								mEMVL2Process.next(selectedAID.toBinary());
								LogS.d(TAG, "mListener.onWaitAppSelect:" + ret);
							}
						} else
						{
							LogS.e(TAG, "\u5355\u4E2A\u5E94\u7528\uFF0C\u9009\u62E9AID");
							LogS.d(TAG, "onSelAp only one");
							SelectedAID selectedAID = new SelectedAID();
							byte apn[] = appList.get(0).getAPN();
							LogS.d(TAG, "onSelAp apn\uFF1A" + ByteUtils.byteArray2HexString(apn));
							String name = null;
							try
							{
								// The name is used only for logging here, and stays null with no APN.
								if (apn != null)
									name = new String(apn, "GBK");
							}
							catch(UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}
							LogS.d(TAG, "onSelAp name\uFF1A" + name);
							LogS.d(TAG, "onSelAp AppLabel\uFF1A" + ByteUtils.byteArray2HexString(appList.get(0).getAppLabel()));
							LogS.d(TAG, "onSelAp AID\uFF1A" + ByteUtils.byteArray2HexString(appList.get(0).getAID()));
							LogS.e(TAG, "\u5355\u4E2A\u5E94\u7528\u4E0B \u53EA\u6709\u4E00\u4E2AAID\uFF1A" + ByteUtils.byteArray2HexString(appList.get(0).getAID()));
							selectedAID.setAID(candidateAIDInfo.get(0).getAID());
							mEMVL2Process.next(selectedAID.toBinary());
						}
					}
				}
			}
			catch(Exception e)
			{
				LogS.d(TAG, "onSelAp error");
				emvFinish = false;
				emvFinishError = true;
				errorCode = EmvConstant.CLSS_FAILED;
				e.printStackTrace();
			}
		}

		// Handles cardholder verification. CVM 1 (offline) and 2 (online) start PIN entry, then
		// tell the listener on the executor whether the PIN is online and how many tries remain.
		// CVM 17 asks the listener to check a certificate and sends "0" to the kernel when it
		// returns 0. Any other CVM value is ignored.
		public void onCardHolderVerify(CVMData cvm)
		{
			LogS.d(TAG, "onCardHolderVerify start");
			int CVMFlag = cvm.getCVM();
			LogS.d(TAG, "onCardHolderVerify start CVMFlag\uFF08\u8054\u673A\u8131\u673A\u8FD8\u662F\u8BC1\u4EF6\u8BA4\u8BC1\uFF09\uFF1A" + CVMFlag);
			switch(CVMFlag)
			{
			case 1:
				LogS.e(TAG, "\u8D70\u8131\u673A\u8BA4\u8BC1\u6D41\u7A0B\uFF01");
				// offline PIN continues into the shared PIN entry path
			case 2:
				LogS.e(TAG, "\u8D70\u8054\u673A\u8BA4\u8BC1\u6D41\u7A0B\uFF01");
				LogS.d(TAG, "onCardHolderVerify CVMFlag 0x01 0x02");
				inputPin(cvm, CVMFlag);
				try
				{
					ExecutorServiceImpl.getInstance().execute(new Thread() {
						public void run() {
							mListener.onCardHolderPwd(0x1 != CVMFlag, cvm.getPINTimes());
						}
					});
				}
				catch(Exception e)
				{
					emvFinish = false;
					emvFinishError = true;
					errorCode = EmvConstant.CLSS_FAILED;
					e.printStackTrace();
				}
				break;

			case 17:
				LogS.d(TAG, "onCardHolderVerify certVerify start");
				String cerName = "\u8EAB\u4EFD\u8BC1 \u68C0\u67E5";
				// The certificate type picks a label for the listener. Types 5 and above, and any
				// unlisted value, share the last label.
				switch(cvm.getCertType())
				{
				case 0:
					cerName = "\u8EAB\u4EFD\u8BC1 \u68C0\u67E5";
					break;

				case 1:
					cerName = "\u519B\u5B98\u8BC1 \u68C0\u67E5";
					break;

				case 2:
					cerName = "\u62A4\u7167 \u68C0\u67E5";
					break;

				case 3:
					cerName = "\u5165\u5883\u8BC1 \u68C0\u67E5";
					break;

				case 4:
					cerName = "\u4E34\u65F6\u8EAB\u4EFD\u8BC1 \u68C0\u67E5";
					break;

				case 5:
					cerName = "\u5176\u5B83\u8BC1\u4EF6 \u68C0\u67E5";
					break;

				default:
					cerName = "\u5176\u5B83\u8BC1\u4EF6 \u68C0\u67E5";
					break;
				}
				try
				{
					int ret = mListener.onCertVerfiy(cerName, ByteUtils.byteArray2HexString(cvm.getCert()));
					if(ret == 0)
					{
						byte data[] = ret != 0 ? "1".getBytes() : "0".getBytes();
						mEMVL2Process.next(data);
					} else
					{
						LogS.e(TAG, "==============2");
						emvFinish = false;
						emvFinishError = true;
						errorCode = EmvConstant.CLSS_FAILED;
					}
				}
				catch(Exception e)
				{
					emvFinish = false;
					emvFinishError = true;
					errorCode = EmvConstant.CLSS_FAILED;
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

		public void onDisplayMessage(DisplayMessage msg)
		{
			LogS.d(TAG, "onDisplayMessage");
		}

		// Always passes the result to the listener first. A non-zero ret fails the flow. With ret
		// 0 the AC type decides: 1 finishes, 0 marks an online denial, and 2 starts online PIN
		// entry whose confirmation runs the online step. Any other type fails with CLSS_FAILED.
		public void onEndProcess(int ret, TransactionData transactionData)
		{
			LogS.d(TAG, "onEndProcess");
			mListener.onEndProcess(ret, transactionData);
			if(ret == 0)
			{
				scriptResult = ByteUtils.byteArray2HexString(transactionData.getScriptResult());
				LogS.d(TAG, "onEndProcess actype:" + transactionData.getACType());
				LogS.d(TAG, "onEndProcess ScriptResult value:" + (transactionData.getScriptResult() != null ? ByteUtils.byteArray2HexString(transactionData.getScriptResult()) : null));
				if(1 == transactionData.getACType())
				{
					emvFinish = true;
					errorCode = 0;
				} else
				if(transactionData.getACType() == 0)
				{
					LogS.d(TAG, "onEndProcess ONLINE_DENIED=true emvFinishError = true");
					LogS.e(TAG, "==============4");
					ONLINE_DENIED = true;
					emvFinishError = true;
				} else
				if(2 == transactionData.getACType())
				{
					LogS.d(TAG, "onEndProcess online pin");
					isEnd2Online = true;
					// The PAN from the transaction data becomes panBlock, because inputPin(null,
					// 0) takes the online branch and needs it.
					panBlock = BytesUtil.bytes2HexString(transactionData.getPan());
					LogS.d(TAG, "onEndProcess online pin panBlock length:" + (panBlock != null ? panBlock.length() : 0));
					inputPin(null, 0);
					try
					{
						mListener.onCardHolderPwd(true, 1);
					}
					catch(Exception e)
					{
						emvFinishError = true;
						errorCode = EmvConstant.CLSS_FAILED;
						e.printStackTrace();
					}
				} else
				{
					LogS.e(TAG, "==============5");
					emvFinishError = true;
					errorCode = EmvConstant.CLSS_FAILED;
				}
			} else
			{
				LogS.e(TAG, "==============6");
				emvFinishError = true;
				errorCode = EmvConstant.CLSS_FAILED;
			}
		}

		// Completes final selection. For a balance query it reads the balance and stops. Otherwise
		// it matches the final AID against the stored AID records, pushes terminal TLVs plus base
		// and PBOC parameters from that record, then sends the GPO data. Any mismatch or rejected
		// parameter set fails the flow with EMV_PARAM_ERR or EMV_DATA_ERR.
		public void onFinalSelect(FinalSelectData finalSelectData)
		{
			LogS.d(TAG, "onFinalSelect finalSelectData:" + finalSelectData);
			if(finalSelectData == null)
			{
				LogS.e(TAG, "==============7");
				emvFinishError = true;
				errorCode = EmvConstant.EMV_DATA_ERR;
				return;
			}
			if(isGetBalance)
			{
				balance = new BytesBuffer();
				int retCode = mEMVL2Process.getBalance(balance);
				LogS.d(TAG, "emvGetEcBalance retCode:" + retCode);
				if(retCode == 0)
				{
					LogS.d(TAG, "emvGetEcBalance balance:" + ByteUtils.toHexString(balance.getData()));
					ecbalance = ByteUtils.toHexString(balance.getData());
					LogS.e(TAG, "++onFinalSelect\u4E2Decbalance\u91D1\u989D++\uFF1A" + ecbalance);
					flag = false;
					errorCode = 0;
					isGetBalance = false;
				} else
				{
					emvFinishError = true;
					errorCode = EmvConstant.EMV_DATA_ERR;
				}
				return;
			}
			selectedAID = null;
			// arrayCopy pads the AID to 8 bytes, so a 7-byte AID gains a trailing "00" in the hex
			// string below. The stored AID text must include those two digits to match.
			selectedAID = arrayCopy(finalSelectData.getAID(), 8);
			if(selectedAID != null)
				LogS.d(TAG, "selectedAID:" + ByteUtils.byteArray2HexString(selectedAID));
			if(selectedAID == null || selectedAID.length <= 0)
			{
				LogS.e(TAG, "==============8");
				emvFinishError = true;
				errorCode = EmvConstant.EMV_DATA_ERR;
				return;
			}
			String select = ByteUtils.byteArray2HexString(selectedAID);
			LogS.d(TAG, "onFinalSelect finalSelectData.getAID():" + ByteUtils.byteArray2HexString(finalSelectData.getAID()));
			LogS.d(TAG, "onFinalSelect select:" + select);
			List<EmvAidParam> aidParaList = getAidParam(mContext);
			LogS.d(TAG, "onFinalSelect aidParaList:" + aidParaList.size());
			if(aidParaList != null && aidParaList.size() > 0)
			{
				int selectIndex = -1;
				for(int i = 0; i < aidParaList.size(); i++)
				{
					LogS.d(TAG, "i= " + i);
					LogS.d(TAG, "getAID():" + aidParaList.get(i).getAID());
					LogS.d(TAG, "select:" + select);
					LogS.d(TAG, "equals: " + aidParaList.get(i).getAID().equalsIgnoreCase(select));
					if(aidParaList.get(i).getAID().equalsIgnoreCase(select))
					{
						LogS.d(TAG, "index i = " + i);
						selectIndex = i;
						selectParam = aidParaList.get(i);
						break;
					}
				}

				if(-1 == selectIndex)
				{
					LogS.d(TAG, "-1 == selectIndex ");
					LogS.e(TAG, "==============10");
					errorCode = EmvConstant.EMV_PARAM_ERR;
					emvFinishError = true;
					return;
				}
				// Terminal defaults are reloaded before the TLVs are built, so the values pushed
				// here come from initEmvtermConfig, not from termcfg.prop.
				initEmvtermConfig();
				// Null config strings become "" before BCD conversion.
				byte Capability[] = ByteUtils.str2Bcd(EmvTermConfig.getCapability() != null ? EmvTermConfig.getCapability() : "");
				LogS.d(TAG, "EmvTermConfig.getCapability():" + ByteUtils.byteArray2HexString(Capability));
				mSetTlv("9F33", Capability);
				byte exCapability[] = ByteUtils.str2Bcd(EmvTermConfig.getExCapability() != null ? EmvTermConfig.getExCapability() : "");
				mSetTlv("9F40", exCapability);
				mSetTlv("9F1E", BasicProviderImpl.getBasicInfo().getSn().getBytes());
				byte countryCode[] = ByteUtils.str2Bcd(EmvTermConfig.getCountryCode() != null ? EmvTermConfig.getCountryCode() : "");
				mSetTlv("9F1A", countryCode);
				byte currencyCode[] = ByteUtils.str2Bcd(EmvTermConfig.getTransCurrCode() != null ? EmvTermConfig.getTransCurrCode() : "");
				mSetTlv("5F2A", currencyCode);
				byte termId[] = ByteUtils.str2Bcd(EmvTermConfig.getTermId() != null ? EmvTermConfig.getTermId() : "");
				mSetTlv("9F1C", termId);
				BaseParameter base = new BaseParameter();
				base.setTmType((byte)EmvTermConfig.getTerminalType());
				base.setTmCap(Capability);
				base.setTmCapAd(exCapability);
				base.setCntCode(countryCode);
				base.setCurCode(currencyCode);
				base.setTAC_Default(arrayCopy(BytesUtil.hexString2Bytes(selectParam.getTacDefualt()), 5));
				LogS.d(TAG, selectParam.getTacDefualt());
				base.setTAC_Denial(arrayCopy(BytesUtil.hexString2Bytes(selectParam.getTacDenial()), 5));
				LogS.d(TAG, selectParam.getTacDenial());
				base.setTAC_Online(arrayCopy(BytesUtil.hexString2Bytes(selectParam.getTacOnline()), 5));
				LogS.d(TAG, selectParam.getTacOnline());
				// Each amount limit is turned into its decimal text, converted by hexString2Bytes,
				// and cut or zero-padded on the right to 6 bytes by arrayCopy. If the conversion
				// yields 2 bytes, four zero bytes follow them.
				base.setFloorLmt(arrayCopy(BytesUtil.hexString2Bytes(String.valueOf(selectParam.getFloorLimit())), 6));
				base.setRandLmt(arrayCopy(BytesUtil.hexString2Bytes(String.valueOf(selectParam.getThreshold())), 6));
				base.setRandPer((byte)selectParam.getTargetPer());
				base.setRandPerMax((byte)selectParam.getMaxTargetPer());
				if(selectParam.getdDOL() != null)
				{
					mEMVL2Process.setDDOL(arrayCopy(BytesUtil.hexString2Bytes(selectParam.getdDOL()), 3));
					LogS.e(TAG, "\u8BBE\u7F6EDDOL\uFF1A" + selectParam.getdDOL());
				}
				if(selectParam.gettDOL() != null)
					mEMVL2Process.setTDOL(arrayCopy(BytesUtil.hexString2Bytes(selectParam.gettDOL()), 20));
				// The merchant category code has no null fallback, unlike the fields above. Its
				// BCD bytes are zero-padded into a 100-byte RFU field.
				byte MerCateCode[] = ByteUtils.str2Bcd(EmvTermConfig.getMerchCateCode());
				LogS.d(TAG, "setBaseParameter MerCateCode:" + MerCateCode);
				base.setRFU(arrayCopy(MerCateCode, 100));
				int result = mEMVL2Process.setBaseParameter(base);
				LogS.e(TAG, "===\u8BBE\u7F6Ebase\u6210\u529F\uFF1F\uFF1A" + result);
				// A non-zero result fails with EMV_PARAM_ERR, as a rejected PBOC parameter does below.
				if(result != 0)
				{
					LogS.d(TAG, "setBaseParameter result:" + result);
					emvFinishError = true;
					errorCode = EmvConstant.EMV_PARAM_ERR;
					return;
				}
				PBOCParameter pboc = new PBOCParameter();
				pboc.setCVMLmt(arrayCopy(BytesUtil.hexString2Bytes(String.valueOf(selectParam.getRdCVMLmt())), 6));
				pboc.setECashLmt(arrayCopy(BytesUtil.hexString2Bytes(String.valueOf(selectParam.getECTTLVal())), 6));
				pboc.setFloorLmt(arrayCopy(BytesUtil.hexString2Bytes(String.valueOf(selectParam.getRdClssFLmt())), 6));
				pboc.setTransLmt(arrayCopy(BytesUtil.hexString2Bytes(String.valueOf(selectParam.getRdClssTxnLmt())), 6));
				pboc.setTTQ(BytesUtil.hexString2Bytes("26000080"));
				pboc.setECashSup((byte)EmvTermConfig.getECTSIFlg());
				pboc.setSMSup(ByteUtils.hexChar2Byte('1'));
				int retCode = mEMVL2Process.setPBOCParameter(pboc);
				LogS.e(TAG, "===\u8BBE\u7F6EPBOC\u6210\u529F\uFF1F\uFF1A" + retCode);
				if(retCode != 0)
				{
					LogS.d(TAG, "setPBOCParameter retCode:" + retCode);
					LogS.e(TAG, "==============11");
					emvFinishError = true;
					errorCode = EmvConstant.EMV_PARAM_ERR;
					return;
				} else
				{
					LogS.d(TAG, "mEMVL2Process.next(parameterGPO.toBinary())");
					// The GPO data built in process() goes to the kernel only after both parameter
					// sets are accepted. Any earlier return leaves the kernel waiting and ends the
					// flow through emvFinishError.
					mEMVL2Process.next(parameterGPO.toBinary());
					return;
				}
			} else
			{
				LogS.d(TAG, "null == aidParaList size= " + aidParaList.size());
				LogS.e(TAG, "==============9");
				errorCode = EmvConstant.EMV_DATA_ERR;
				emvFinishError = true;
				return;
			}
		}

		public void onObtain(int type, byte data[])
		{
			LogS.d(TAG, "onObtain");
		}

		// Runs online authorisation on the executor and answers the kernel with HostData. A
		// listener result of 0 is sent as approval with response code "00" and the auth flag set.
		// Any other result is sent as a failed state. The stored auth code and the tags collected
		// by setTlv are attached when present.
		public void onOnlineProcess(TransactionData data)
		{
			LogS.d(TAG, "onOnlineProcess");
			try
			{
				if(Pinblock != null)
				{
					LogS.d(TAG, "onOnlineProcess Pinblock present");
				}
				ExecutorServiceImpl.getInstance().execute(new Thread() {
					public void run() {
						try {
							LogS.d(TAG, "onOnlineProc start:" + System.currentTimeMillis());
							onLineResult = mListener.onOnlineProc(Pinblock == null ? null : BytesUtil.bytes2HexString(Pinblock));
							LogS.d(TAG, "onOnlineProc end:" + System.currentTimeMillis());
							LogS.d(TAG, "onLineResult:" + onLineResult);
							LogS.e(TAG, "onLineResult:" + onLineResult);
							HostData hostData = new HostData();
							if (onLineResult == 0) {
								LogS.d(TAG, "setState:联机成功");
								hostData.setARC(ByteUtils.getBytes("00"));
								hostData.setState(ByteUtils.hexChar2Byte('0'));
								hostData.setAuthFlag(ByteUtils.hexChar2Byte('1'));
							} else {
								LogS.d(TAG, "setState:联机失败");
								hostData.setState(ByteUtils.hexChar2Byte('1'));
								hostData.setAuthFlag(ByteUtils.hexChar2Byte('0'));
							}

							if (authCode != null) {
								LogS.d(TAG, "authCode set");
								hostData.setIAC(ByteUtils.getBytes(authCode));
							}

							if (tlvList != null) {
								LogS.d(TAG, "tlvList set");
								hostData.setData(tlvList.toBinary());
							}

							// If an exception is thrown before this call, the flow ends with CLSS_FAILED.
							mEMVL2Process.next(hostData.toBinary());
						} catch (Exception e) {
							emvFinishError = true;
							errorCode = EmvConstant.CLSS_FAILED;
							e.printStackTrace();
						}

					}
				});
			}
			catch(Exception e)
			{
				LogS.e(TAG, "==============12");
				emvFinishError = true;
				errorCode = EmvConstant.CLSS_FAILED;
				e.printStackTrace();
			}
		}

		// Takes the PAN from the record as hex and asks the listener, on the executor, to confirm
		// it. A non-zero answer fails the flow. When isGetICCardNo is set, the flow finishes after
		// the card number alone. The complete flow loads the matching CA key and sends risk data,
		// and the simple flow skips ahead.
		public void onReadRecord(RecordData recordData)
		{
			LogS.d(TAG, "onReadRecord");
			byte szPAN[] = recordData.getPan();
			LogS.d(TAG, "szPAN length:" + (szPAN != null ? szPAN.length : 0));
			panBlock = ByteUtils.byteArray2HexString(recordData.getPan());
			// When the hex contains a lowercase "f" anywhere, its last character is dropped. A
			// 20-character value ending in "f" becomes a 19-digit PAN.
			if(panBlock.contains("f"))
				panBlock = panBlock.substring(0, panBlock.length() - 1);
			try
			{
				ExecutorServiceImpl.getInstance().execute(new Thread() {
					public void run() {
						try {
							int ret = mListener.onConfirmCardNo(panBlock);
							LogS.e(TAG, "=====上层应用返回的ret:" + ret);
							if (ret != 0) {
								LogS.e(TAG, "显示主卡号失败！");
								LogS.e(TAG, "==============13");
								emvFinishError = true;
								errorCode = EmvConstant.CLSS_FAILED;
							} else {
								LogS.e("xj", "isGetICCardNo:" + isGetICCardNo);
								if (isGetICCardNo) {
									LogS.e(TAG, "-------简单获取ＩＣ卡卡号信息-------");
									isGetICCardNo = false;
									emvFinishError = false;
									emvFinish = true;
								} else if (!isEasyProcess) {
									LogS.d(TAG, "onReadRecord pan confirmed");
									List<EmvCapk> capkList = getCapk(mContext);
									LogS.d(TAG, "onReadRecord capkList:" + (null == capkList ? 0 : capkList.size()));
									int index = -1;
									if (null == capkList || capkList.size() <= 0) {
										LogS.d(TAG, "null == aidParaList: " + capkList);
										LogS.e(TAG, "==============14");
										emvFinishError = true;
										errorCode = EmvConstant.EMV_PARAM_ERR;
									} else {
										// The RID is the first 5 bytes of the record's AID. A key
										// matches only when its stored RID bytes are equal to it
										// and its KeyID, cast to a byte, equals the card's public
										// key index. The first match is used.
										byte[] rid = arrayCopy(recordData.getAID(), 5);
										LogS.d(TAG, "rid= " + BytesUtil.bytes2HexString(rid));

										for (int cap = 0; cap < capkList.size(); ++cap) {
											LogS.d(TAG, "i= " + cap);
											LogS.d(TAG, "getRID():" + capkList.get(cap).getRID());
											LogS.d(TAG, "data.getAID():" + BytesUtil.bytes2HexString(recordData.getAID()));
											LogS.d(TAG, "getKeyID():" + capkList.get(cap).getKeyID());
											LogS.d(TAG, "data.getPubKIndex():" + recordData.getPubKIndex());
											LogS.d(TAG, "capkList.getKeyID():" + (byte) capkList.get(cap).getKeyID());
											if (!Arrays.equals(rid, BytesUtil.hexString2Bytes(capkList.get(cap).getRID())) || (byte) capkList.get(cap).getKeyID() != recordData.getPubKIndex()) {
												continue;
											}

											index = cap;
											LogS.d(TAG, "index i = " + cap);
											LogS.e(TAG, "匹配成功！");
											LogS.e(TAG, "========================================");
											LogS.e(TAG, "capkList.getrid:" + capkList.get(cap).getRID());
											LogS.e(TAG, "capkList.get(i).getKeyID:" + capkList.get(cap).getKeyID());
											LogS.e(TAG, "data.getPubKIndex:" + recordData.getPubKIndex());
											LogS.e(TAG, "========================================");
											break;
										}

										if (-1 == index) {
											LogS.d(TAG, "-1 == selectIndex ");
											LogS.e(TAG, "==============15");
											emvFinishError = true;
											errorCode = EmvConstant.EMV_PARAM_ERR;
											return;
										}

										CAPKey capKey = new CAPKey();
										String exponent = capkList.get(index).getExponent().trim();
										capKey.setExp(BytesUtil.hexString2Bytes(exponent));
										LogS.e(TAG, "公钥下发数据Exp1:" + exponent + " ====" + exponent.length());
										String date = capkList.get(index).getExpDate();
										// The expiry date is normalised in two steps. Text
										// beginning "3230" is first converted with Hex2String. A
										// value that then starts with "20" loses those two
										// characters before it is converted to bytes.
										if (date.startsWith("3230")) {
											date = ByteUtils.Hex2String(date);
										}

										if (date.startsWith("20")) {
											date = date.substring(2);
										}

										capKey.setExpDate(BytesUtil.hexString2Bytes(date));
										LogS.e(TAG, "公钥下发数据ExpDate2:" + date);
										// The stored HashInd becomes the hash flag only when
										// CheckSum is exactly "0". For any other checksum,
										// hexChar2Byte('0') is used.
										if (capkList.get(index).getCheckSum() != null && capkList.get(index).getCheckSum().equals("0")) {
											capKey.setHashFlg((byte) capkList.get(index).getHashInd());
										} else {
											capKey.setHashFlg(ByteUtils.hexChar2Byte('0'));
										}

										capKey.setHash(BytesUtil.hexString2Bytes(capkList.get(index).getCheckSum()));
										LogS.e(TAG, "公钥下发数据Hash3:" + capkList.get(index).getCheckSum());
										capKey.setMod(BytesUtil.hexString2Bytes(capkList.get(index).getModul()));
										LogS.e(TAG, "公钥下发数据Mod4:" + capkList.get(index).getModul());
										capKey.setRid(BytesUtil.hexString2Bytes(capkList.get(index).getRID()));
										LogS.e(TAG, "公钥下发数据Rid5:" + capkList.get(index).getRID());
										capKey.setIndex((byte) capkList.get(index).getKeyID());
										LogS.e(TAG, "公钥下发数据Index6:" + capkList.get(index).getKeyID());
										ret = mEMVL2Process.setCAPubKey(capKey);
										LogS.e(TAG, "设置 mEMVL2Process.setCAPubKey(cap) ==0为成功：" + ret);
										if (0 != ret) {
											LogS.e(TAG, "==============16");
											emvFinishError = true;
											errorCode = EmvConstant.EMV_PARAM_ERR;
										} else {
											// The risk data sets the accumulated amount to the
											// amount of this transaction alone and the blacklist
											// flag to 0. A non-zero result from next() fails the
											// flow with EMV_PARAM_ERR.
											TRMData = new TerminalRiskManageData();
											TRMData.setAccumulaAmt(ByteUtils.toBCDDataBytes(EmvTransData.getAmount()));
											TRMData.setIfBlack((byte) 0);
											LogS.e(TAG, "终端风险数据IfBlack1：" + TRMData.getIfBlack());
											LogS.e(TAG, "终端风险数据AccumulaAmt2：" + ByteUtils.byteArray2HexString(TRMData.getAccumulaAmt()));
											LogS.e(TAG, "终端风险数据RFU3：" + ByteUtils.byteArray2HexString(TRMData.getRFU()));
											ret = mEMVL2Process.next(TRMData.toBinary());
											LogS.e(TAG, "终端风险管理==0为成功：" + ret);
											if (0 != ret) {
												LogS.e(TAG, "==============17");
												errorCode = EmvConstant.EMV_PARAM_ERR;
												emvFinishError = true;
											}

										}
									}
								} else {
									// The simple flow skips the rest: the kernel ends with onFinalResponsed.
									mEMVL2Process.next(EMVL2Process.SEND_IGNORE_FLAG);
								}
							}
						} catch (Exception e) {
							emvFinishError = true;
							errorCode = EmvConstant.CLSS_FAILED;
							e.printStackTrace();
						}

					}
				});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		public void onSendOut(int type, byte data[])
		{
			LogS.d(TAG, "onSendOut");
		}

		// Response 0 continues the kernel with next(null), and 60929 is ignored. Other values are
		// only logged, so the kernel is not advanced for them.
		public void onWaitCard(int responeType)
		{
			LogS.d(TAG, "onWaitCard responeType:" + responeType);
			switch(responeType)
			{
			default:
				LogS.d(TAG, "onWaitCard finish");
				break;

			case 60929: 
				break;

			case 0:
				mEMVL2Process.next(null);
				break;
			}
		}
	};

	/**
	 * processH starts out unstarted. The first initEmvDatas replaces it with a started thread and
	 * waits for its handler. tcp is started by inputPin on the first PIN entry.
	 */
	private static LooperThread processH = new LooperThread();
	private static PinInputThread tcp = new PinInputThread();

	@SuppressLint("HandlerLeak")
	static class LooperThread extends Thread {
		/**
		 * mHandler is volatile because initEmvDatas spins on it from another thread until run()
		 * has created it.
		 */
		public volatile Handler mHandler;

		public void run() {
			Looper.prepare();
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						LogS.e(TAG, "msg.what:" + msg.what);
						switch (msg.what) {
						// Message 0 creates the kernel, 1 continues after application selection, 2 carries the final
						// data under "cardLog", and 3 resends the candidate list after a re-tap
						// prompt.
						case 0:
							// The process is created only when none exists, so repeated 0 messages keep the
							// same one. If initApplication fails, the process is dropped so that the next 0
							// message creates it again.
							if (mEMVL2Process == null) {
								mEMVL2Process = new EMVL2Process(mContext, driver, handler);

								try {
									initApplication();
								} catch (Exception e) {
									mEMVL2Process = null;
									e.printStackTrace();
								}
							}
							break;
						case 1:
							// Message 1 rebuilds selectParam from tag 9F06 with selection flag 0
							// and a fixed DDOL, then continues the kernel with that flag. It runs
							// in place of the AID record match that onFinalSelect performs.
							parseReaderIC();
							mEMVL2Process.next(selectParam.getSelFlag());
							break;
						case 2:
							Bundle bundle = msg.getData();
							byte[] cardLog = bundle.getByteArray("cardLog");
							onProcessFinal(cardLog);
							break;
						case 3:
							mEMVL2Process.next(EMVL2Process.SEND_ENABLE_CANDIDATE_APP_LIST_FLAG);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						emvFinishError = true;
						errorCode = EmvConstant.CLSS_FAILED;
						LogS.e(TAG, "==============17");
					}
				}

				private void parseReaderIC() {
					LogS.d(TAG, "parseReaderIC");
					BytesBuffer aid = new BytesBuffer();

					mEMVL2Process.getTLV("9F06", aid);
					String strAid = BytesUtil.bytes2HexString(aid.getData());
					LogS.d(TAG, "strAID : " + strAid);
					selectParam = new EmvAidParam();
					selectParam.setSelFlag(0);
					selectParam.setAID(strAid);
					selectParam.setdDOL("9F3704");
				}

				// Checks that the card balance covers the amount. The balance in tag 9F79 is read
				// as hex digits and parsed as a decimal number: 000000010000 gives 10000, which
				// covers an amount of "5000". Hex letters or an empty value throw
				// NumberFormatException, and the outer catch aborts the kernel and fails with
				// CLSS_FAILED.
				private void onProcessFinal(final byte[] cardLog) {
					LogS.d(TAG, "onFinalResponsed:" + BytesUtil.bytes2HexString(cardLog));
					try {
						BytesBuffer balance = new BytesBuffer();
						mEMVL2Process.getTLV("9F79", balance);
						LogS.e(TAG, "==============15");
						final long money = Long.parseLong(BytesUtil
								.bytes2HexString(balance.getData()));
						final long amount = Long
								.parseLong((EmvTransData.getAmount() + ""));
						boolean balanceEnough = money >= amount;
						LogS.d(TAG, "balanceEnough:" + balanceEnough);
						// Too low a balance aborts the kernel, but a started PIN thread is still
						// told to go online (message 0). The recorded result is CARD_BLOCK.
						if (!balanceEnough || emvFinishError) {
							if (!balanceEnough) {
								LogS.e(TAG, "==============15.1==");
								mEMVL2Process.abort();
							}
							Message msg = new Message();
							msg.what = 0;
							if (tcp.mHandler != null)
								tcp.mHandler.sendMessage(msg);
							LogS.e(TAG, "==============16");
							emvFinishError = true;
							errorCode = EmvConstant.CARD_BLOCK;
							return;
						}
						LogS.e(TAG, "==============16.1");
						// onPreGetPIN runs on its own thread so this looper stays free for further
						// messages. Only a true result sets emvFinish. A false result reports -900
						// to the listener and ends the flow with CLSS_FAILED.
						new Thread() {
							@Override
							public void run() {
								try {
									listEmvCardLogs = new ArrayList<EmvCardLog>();
									logs = new ArrayList<ICCLog>();
									boolean isBalanceOk = mListener.onPreGetPIN();
									if (isBalanceOk) {
										setCardLogSList(logs);
										mListener.onFinish(0, "", scriptResult,
												listEmvCardLogs);
										emvFinish = true;
									} else {
										mListener.onFinish(-900, "", scriptResult,
												listEmvCardLogs);
										emvFinishError = true;
										errorCode = EmvConstant.CLSS_FAILED;
									}
								} catch (Exception e) {
									mListener.onFinish(-900, "", scriptResult,
											listEmvCardLogs);
									emvFinishError = true;
									errorCode = EmvConstant.CLSS_FAILED;
									e.printStackTrace();
								}
							}
						}.start();

					} catch (Exception e) {
						if (mEMVL2Process != null) {
							mEMVL2Process.abort();
						}
						emvFinishError = true;
						errorCode = EmvConstant.CLSS_FAILED;
						e.printStackTrace();
					}
				}
			};
			Looper.loop();
		}
	}

	@SuppressLint("HandlerLeak")
	public static void onOnlineProcess() {
		LogS.d(TAG, "onOnlineProcess");
		try {

			if (Pinblock != null) {
				LogS.d(TAG,
						"onOnlineProcess Pinblock length:" + Pinblock.length);
			}
			ExecutorServiceImpl.getInstance().execute(new Thread() {

				@Override
				public void run() {
					try {
						LogS.d(TAG,
								"onOnlineProc start:"
										+ System.currentTimeMillis());

						onLineResult = mListener
								.onOnlineProc((Pinblock == null) ? null
										: BytesUtil.bytes2HexString(Pinblock));

						LogS.d(TAG,
								"onOnlineProc end:" + System.currentTimeMillis());
						if (onLineResult == 0) {
							emvFinish = true;
							emvFinishError = false;
						} else {
							emvFinish = false;
							emvFinishError = true;
							LogS.e(TAG, "=============23");
						}
					} catch (Exception e) {
						emvFinish = false;
						emvFinishError = true;
						LogS.e(TAG, "=============24");
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e1) {
			emvFinish = false;
			emvFinishError = true;
			LogS.e(TAG, "=============25");
			e1.printStackTrace();
		}

	}

	@SuppressLint("HandlerLeak")
	static class PinInputThread extends Thread {
		public Handler mHandler;

		public void run() {
			Looper.prepare();
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						timeout = 30;
						LogS.d(TAG, "timeout:" + timeout);
						Pinblock = null;
						if (msg.what == 0) {
							LogS.e(TAG, "接受输入密码命令");
							timeout = 0;
							isEnd2Online = true;
							PinPadProviderImpl
									.getInstance()
									.getHandler()
									.sendEmptyMessage(
											MessageConst.MSG_PIN_AUTO_TIMEOUT_O);

						} else {
							LogS.e(TAG, "接受输入密码命令取消");
							// 发送取消
							errorCode = EmvConstant.EMV_USER_CANCEL;
							PinPadProviderImpl
									.getInstance()
									.getHandler()
									.sendEmptyMessage(
											MessageConst.MSG_LOCKPIN_CANCEL);
						}
						LogS.e(TAG, "msg.what:" + msg.what);
					} catch (Exception e) {
						e.printStackTrace();
						emvFinishError = true;
						errorCode = EmvConstant.CLSS_FAILED;
						LogS.e(TAG, "==============17");
					}

				}
			};
			Looper.loop();
		}
	}

	/**
	 * Overwrites the shared config with fixed defaults; merchant name, merchant ID and terminal ID
	 * come from DataUtil. process(), onFinalSelect and initApplication all call it, so values
	 * loaded by setTermConfig or getTermConfig are replaced in memory before the kernel uses them.
	 */
	public static EmvTermConfig initEmvtermConfig() {
		EmvTermConfig.setReferCurrCon((long) 1000);
		EmvTermConfig.setMerchName(DataUtil.getValue("mrchNm"));
		EmvTermConfig.setMerchCateCode("0000");
		EmvTermConfig.setMerchId(DataUtil.getValue("mrchNo"));
		EmvTermConfig.setTermId(DataUtil.getValue("termId"));
		EmvTermConfig.setTerminalType(0x22);
		EmvTermConfig.setCapability("E0C9C8");
		EmvTermConfig.setExCapability("FF00A02001");
		EmvTermConfig.setTransCurrExp(2);
		EmvTermConfig.setReferCurrExp(2);
		EmvTermConfig.setReferCurrCode("0156");
		EmvTermConfig.setCountryCode("0156");
		EmvTermConfig.setTransCurrCode("0156");
		EmvTermConfig.setTransType(0x02);
		EmvTermConfig.setForceOnline(0);
		EmvTermConfig.setGetDataPIN(1);
		EmvTermConfig.setSurportPSESel(1);
		EmvTermConfig.setUseTermAIPFlg(0);
		EmvTermConfig.setTermAIP(ByteUtils.hexString2ByteArray("7c00"));
		EmvTermConfig.setBypassAllFlg(0);
		EmvTermConfig.setBypassPin(0);
		EmvTermConfig.setBatchCapture(0);
		EmvTermConfig.setAdviceFlg(0);
		EmvTermConfig.setScriptMethod(0);
		EmvTermConfig.setForceAccept(0);

		EmvTermConfig.setECTSIFlg(0);
		EmvTermConfig.setECTSIVal(0x00);
		EmvTermConfig.setECTTLFlg(0);
		EmvTermConfig.setECTTLVal(0L);
		return EmvTermConfig;
	}

	/**
	 * Gets the reader driver and, when no kernel exists, builds one and pushes the terminal TLVs.
	 * It aborts any flow in progress, then loads the stored AIDs. It returns -1 when there is no
	 * driver or construction throws, and otherwise the result of setAID2Kenerl, which is 0.
	 */
	private static int initEmvProcess(int channel) {
		try {
			driver = CardReaderProviderImpl.getDriver();
			LogS.d(TAG, "emvprocess start driver:" + driver);

			if (driver == null) {
				LogS.d(TAG, "emvprocess start failed, CpuCardDriver is null");
				return -1;
			}

			if (mEMVL2Process == null) {
				mEMVL2Process = new EMVL2Process(mContext, driver, handler);
				initApplication();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		mEMVL2Process.abort(); // 先中止当前EMV流程
		return setAID2Kenerl();
	}

	@SuppressLint("SdCardPath")
	private static int setAID2Kenerl() {
		LogS.d(TAG, "start to set AID to kernel");
		for (int i = 0; i < aidCounts; i++) {
			PropConfiguration prop = new PropConfiguration(mContext, "/params/",
					("aid" + i + ".prop"), READ);
			LogS.d(TAG, "aid:" + prop.getValue("aid"));
			if (prop.getValue("aid") == null)
				continue;
			mEMVL2Process.addAID(
					BytesUtil.hexString2Bytes(prop.getValue("aid")), true);
		}
		LogS.d(TAG, "setAID2Kenerl return 0");
		return 0;
	}

	@SuppressLint("SdCardPath")
	private static void setQuickPassCapk() {
		byte[] start;
		PropConfiguration prop = new PropConfiguration(mContext, "/params/",
				("capk" + 0 + ".prop"), READ);
		start = ByteUtils.hexString2ByteArray(prop.getValue("rid"));
		for (int i = 0; i < 6; i++) {
			prop = new PropConfiguration(mContext, "/params/",
					("capk" + i + ".prop"), READ);
			byte[] RID = ByteUtils.hexString2ByteArray(prop.getValue("rid"));
			if (i == 0 || !Arrays.equals(start, RID)) {
				int[] indexs = new int[6];
				int index = 0;
				for (int j = 0; j < 6; j++) {
					prop = new PropConfiguration(mContext, "/params/",
							("capk" + j + ".prop"),
							READ);
					// This local flag shadows the static field of the same name and only marks
					// whether slot j has the same RID.
					boolean flag = Arrays.equals(RID, ByteUtils
							.hexString2ByteArray(prop.getValue("rid")));
					if (flag) {
						indexs[index] = (byte) Integer.parseInt(prop
								.getValue("KeyID"));
						index++;
					}
				}
				start = RID;
				mEMVL2Process.updateCAIndexList(RID, indexs);
			}

		}
	}

	/**
	 * Pushes terminal capabilities, additional capabilities, the device serial, country, currency,
	 * terminal ID and terminal type into the kernel.
	 */
	static int initApplication() throws Exception {
		// The defaults are loaded first so every TLV below comes from them. The serial is sent
		// only when Build.SERIAL is not null. Terminal type 9F35 is sent as 8 bytes with the type
		// in the first byte: 0x22 becomes 22 followed by seven zero bytes.
		initEmvtermConfig();
		LogS.d(TAG, "1EmvTermConfig.getCapability():"
				+ EmvTermConfig.getCapability());
		byte[] capa = ByteUtils.str2Bcd(EmvTermConfig.getCapability());
		LogS.d(TAG, "2EmvTermConfig.getCapability():"
				+ ByteUtils.byteArray2HexString(capa));
		mSetTlv("9F33", capa);

		byte[] additionalTermCap = ByteUtils
				.str2Bcd(EmvTermConfig.getExCapability());
		mSetTlv("9F40", additionalTermCap);
		String sn = Build.SERIAL;
		if (sn != null){
			mSetTlv("9F1E", sn.getBytes());
		}
		byte[] countryCode = ByteUtils.str2Bcd(EmvTermConfig.getCountryCode());
		mSetTlv("9F1A", countryCode);
		LogS.d(TAG, "9F1A" + EmvTermConfig.getCountryCode());

		byte[] curCode = ByteUtils.str2Bcd(EmvTermConfig.getTransCurrCode());
		mSetTlv("5F2A", curCode);
		LogS.d(TAG, "5F2A" + EmvTermConfig.getTransCurrCode());
		LogS.d(TAG,
				"EmvTermConfig.getTermId():" + EmvTermConfig.getTermId());
		byte[] termId = ByteUtils.str2Bcd(EmvTermConfig.getTermId());
		mSetTlv("9F1C", termId);

		byte[] TermType = new byte[8];
		LogS.d(TAG,
				"EmvTermConfig.getTerminalType():"
						+ EmvTermConfig.getTerminalType());
		TermType[0] = (byte) EmvTermConfig.getTerminalType();
		mSetTlv("9F35", TermType);

		return 0;
	}

	/**
	 * Splits an int into 4 bytes, most significant first: 0x12345678 gives 12 34 56 78.
	 */
	public static byte[] intToByte4(int res) {
		byte[] targets = new byte[4];
		targets[3] = (byte) (res & 0xff);// 最低位
		targets[2] = (byte) ((res >> 8) & 0xff);// 次低位
		targets[1] = (byte) ((res >> 16) & 0xff);// 次高位
		targets[0] = (byte) ((res >> 24) & 0xff);// 最高位
		return targets;
	}

	/**
	 * Joins 4 bytes starting at off into an int, most significant first. The 0xFF masks stop sign
	 * extension, so FF FF FF FE gives -2, not a smeared value. The array needs at least off+4
	 * bytes.
	 */
	public static int byte4ToInt(byte[] bytes, int off) {
		int b0 = bytes[off] & 0xFF;
		int b1 = bytes[off + 1] & 0xFF;
		int b2 = bytes[off + 2] & 0xFF;
		int b3 = bytes[off + 3] & 0xFF;
		return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
	}

	// byte[]与long的相互转换
	public static byte[] long2Bytes(long num) {
		// Shifts by 56, 48 and so on down to 0, so the most significant byte comes first: 258
		// gives six zero bytes followed by 01 02.
		byte[] byteNum = new byte[8];
		for (int ix = 0; ix < 8; ++ix) {
			int offset = 64 - (ix + 1) * 8;
			byteNum[ix] = (byte) ((num >> offset) & 0xff);
		}
		return byteNum;
	}

	/**
	 * Reads the first 8 bytes most significant first, the reverse of long2Bytes. A shorter array
	 * throws ArrayIndexOutOfBoundsException, and bytes after the eighth are ignored.
	 */
	public static long bytes2Long(byte[] byteNum) {
		long num = 0;
		for (int ix = 0; ix < 8; ++ix) {
			num <<= 8;
			num |= (byteNum[ix] & 0xff);
		}
		return num;
	}

	// 用指定长度对字节数组进行截取
	static byte[] arrayCopy(byte[] array, int length) {
		// The result is a new array of exactly length bytes. A shorter input is zero-padded on the
		// right: 5 bytes with length 8 gives 3 trailing zeros. A longer input is cut to its first
		// length bytes. A null array throws NullPointerException.
		byte[] result = new byte[length];
		if (length >= array.length) {
			System.arraycopy(array, 0, result, 0, array.length);
		} else {
			System.arraycopy(array, 0, result, 0, length);
		}
		return result;
	}

	// 获取系统当前时间
	@SuppressLint("SimpleDateFormat")
	private static String getSystemTime() {
		// Formats the current local time as 14 digits: four-digit year, month, day, hour, minute
		// and second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

}
