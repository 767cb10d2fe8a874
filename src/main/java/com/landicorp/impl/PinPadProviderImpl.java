package com.landicorp.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.android.eptandapi.pinpad.Pinpad;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.SerialPort;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.finance.app.FinanceApplication;
import com.landicorp.android.finance.transaction.util.FieldTypeUtil;
import com.landicorp.android.finance.transaction.util.SecurityUtil;
import com.landicorp.entity.KeyInfo;
import com.landicorp.entity.PinPadConfig;
import com.landicorp.listener.PinPadListener;
import com.landicorp.pinpad.IntWraper;
import com.landicorp.util.LogS;

public class PinPadProviderImpl {
	private final static String TAG = "PinPadProviderImpl";

	private static SerialPort serialPort;

	/** 主密钥 */
	private static final int MKEY = 1;
	/** PINKEY */
	private static final int PINKEY = 2;
	/** MACKEY */
	private static final int MACKEY = 3;
	/** TRACKKEY */
	private static final int TRACKKEY = 4;
	/** DESKEY */
	private static final int DESKEY = 5;
	private static final int DES = 0;
	private static final int UNDES = 1;

	// pinpad
	public static PinPadConfig PinPadConfig = new PinPadConfig();
	/** 支持的PIN长度选项 */
	public static String supportPinLen;
	/** 密钥类型 */
	public static int type;
	/** 主密钥索引 */
	public static int mKeyIndex;
	/** 等待时间(秒) */
	public static int timeout;

	private static FinanceApplication mApplication;
	// IPP:(默认) 是内置的CPU卡+磁条卡+密码键盘 卡PinPad 就是ipp

	private static String pinpadType = "IPP";
	private static int kapId = 5;

	static Pinpad pinpad;

	private static PinPadListener Listener;
	private static LooperThread tcp = new LooperThread();

	private static int mainKeyIndex;
	private static final int ECB = 0;
	private static final int CBC = 1;
	
	private static String inputText;

	Pinpad.OnPinInputListener mListener = new Pinpad.OnPinInputListener() {

		@Override
		protected void onCancel() {
			LogS.d(TAG, "OnPinInputListener onCancel:");
			try {
				Listener.onInputResult(0, "".getBytes());
				unregisterCallback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onConfirm(byte[] data, boolean isNonePin) {
			LogS.d(TAG, "OnPinInputListener onConfirm:");
			try {
				Listener.onInputResult(0, ascii2Bcd(new String(data)));
				unregisterCallback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onError(int errCode) {
			LogS.d(TAG, "OnPinInputListener onError:" + errCode);
			try {
				Listener.onInputResult(-1, String.valueOf(errCode).getBytes());
				unregisterCallback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onInput(int len, int key) {
			LogS.d(TAG, "OnPinInputListener onInput len = " + len);
			if (key == 13) {
				if (len == 0) {
					try {
						if (inputText.length() > 0) {
							Listener.onInputResult(0, BytesUtil.hexString2Bytes(inputText));
						} else {
							Listener.onInputResult(0, BytesUtil.hexString2Bytes("13"));
						}
						unregisterCallback();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			} else if (key == 27) {
				if (len == 0) {
					try {
						Listener.onInputResult(key, String.valueOf(key).getBytes());
						unregisterCallback();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			} else if (key == 101) {
				try {
					// 删除最后输入的一位
					inputText = inputText.substring(0, inputText.length() - 1);
					Listener.onSendKey(len, key);
					Listener.onInputResult(key, String.valueOf(key).getBytes());
					unregisterCallback();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			try {
				LogS.d(TAG, "OnPinInputListener: len " + len);
				if (len == 0) {
					LogS.d(TAG, "OnPinInputListener: len " + len);
					if (key != 8 && key != 7) {
						// 按键码转换为数字后追加
						inputText = inputText + (key - 48);
						Listener.onSendKey(len, key);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public static native void registerCallback(Pinpad.OnPinInputListener pInputListener);
	public static native void unregisterCallback();
	
	static {
		System.loadLibrary("callback");
	}
	
 
	public static Pinpad getInstance() {
		if (pinpad == null)
			pinpad = new Pinpad(kapId, pinpadType);
		pinpad.open();
		return pinpad;

	}

	public static void config(PinPadConfig cfg) {
		pinpadType = "IPP";
		PinPadConfig = cfg;
		LogS.d(TAG, "config cfg.getType():" + cfg.getType());
		pinpadType = (cfg.getType() == 0) ? "IPP" : "COM_EPP";
		if (pinpadType.equals("IPP"))
			kapId = 5;
		else
			kapId = 0;
		if (pinpad == null || pinpad.isIpp() != pinpadType.equals("IPP"))
			pinpad = new Pinpad(kapId, pinpadType);
		if (pinpad == null) {
			LogS.d(TAG, "config pinpad == null");
			return;
		}
		timeout = PinPadConfig.getTimeout();
		// 设置等待用户输入超时的秒数
		pinpad.setTimeout(timeout);
		LogS.d(TAG, "config pinpad != null");
		mainKeyIndex = PinPadConfig.getmKeyIndex();
		LogS.d(TAG, "PinPadConfig.getMKeyIndex:" + PinPadConfig.getmKeyIndex());
		
		LogS.d(TAG, "config");
	}

	public static void showContent(int lineNum, String content) {
		if (pinpad == null) {
			LogS.d(TAG, "showContent pinpad == null");
			return;
		}

		if (!pinpad.open()) {
			LogS.d(TAG, "showContent pinpad.open()");
			return;
		}
		// 显示指定的内容
		pinpad.display(lineNum, content);
		pinpad.close();
		LogS.d(TAG, "showContent");
	}

	public static void clearScr(int lineNum) {
		if (pinpad == null) {
			LogS.d(TAG, "clearScr pinpad == null");
			return;
		}
		if (!pinpad.open()) {
			LogS.d(TAG, "clearScr pinpad.open()");
			return;
		}
		// 清除指定行的内容
		pinpad.display(lineNum, null);
		pinpad.close();
		LogS.d(TAG, "clearScr");
	}

	public static int loadKey(KeyInfo info) {
		LogS.d(TAG, "loadKey");
		if (pinpad == null) {
			LogS.d(TAG, "loadKey pinpad == null");
			return -1;
		}
		LogS.d(TAG, "loadKey pinpad != null");
		if (!pinpad.open()) {
			LogS.d(TAG, "loadKey pinpad.open()");
			return -1;
		}

		if (info.getKeyDataLen() == 0) {
			LogS.d(TAG, "loadKey getKeyDataLen");
			pinpad.close();
			return -1;
		}
		// PINKEY
		if (info.getKeyType() == PINKEY) {

			LogS.d(TAG, "loadKey PINKEY");
			LogS.d(TAG, "loadKey PINKEY getmKeyIndex:" + info.getmKeyIndex());
			LogS.d(TAG, "loadKey PINKEY getKcvValue:" + info.getKcvValue());
			mainKeyIndex = info.getmKeyIndex() - 1;
			LogS.d(TAG, "loadKey PINKEY mainKeyIndex:" + mainKeyIndex);
			if (!loadWorkKey(mainKeyIndex + 1, 2, 100, info.getKeyData())) {
				pinpad.close();
				return -1;
			}
			if (info.getKcvValueLen() == 0) {
				pinpad.close();
				return -1;
			}
			if (!calcKCV(100, info.getKcvValue())) {
				pinpad.close();
				return -1;
			}
			pinpad.close();
			return 0;
		}

		// MACKEY
		if (info.getKeyType() == MACKEY) {
			LogS.d(TAG, "loadKey MACKEY");
			LogS.d(TAG, "loadKey MACKEY getmKeyIndex:" + info.getmKeyIndex());
			LogS.d(TAG, "loadKey MACKEY getKcvValue:" + info.getKcvValue());
			mainKeyIndex = info.getmKeyIndex() - 1;
			if (!loadWorkKey(mainKeyIndex + 1, 1, 108, info.getKeyData())) {
				pinpad.close();
				return -1;
			}
			if (info.getKcvValueLen() == 0) {
				pinpad.close();
				return -1;
			}
			if (!calcKCV(108, info.getKcvValue())) {
				pinpad.close();
				return -1;
			}

			pinpad.close();
			return 0;
		}
		// TRACKKEY
		if (info.getKeyType() == TRACKKEY) {

			LogS.d(TAG, "loadKey TRACKKEY");
			mainKeyIndex = info.getmKeyIndex() - 1;
			if (!loadWorkKey(mainKeyIndex + 1, 3, 116,
					info.getKeyData())) {
				pinpad.close();
				return -1;
			}
			if (info.getKcvValueLen() == 0) {
				pinpad.close();
				return -1;
			}
			if (!calcKCV(116, info.getKcvValue())) {
				pinpad.close();
				return -1;
			}
			pinpad.close();
			return 0;
		}
		// DESKEY
		if (info.getKeyType() == DESKEY) {

			LogS.d(TAG, "loadKey DESKEY");
			mainKeyIndex = info.getmKeyIndex() - 1;
			if (!loadWorkKey(mainKeyIndex + 1, 4, 124, info.getKeyData())) {
				pinpad.close();
				return -1;
			}
			pinpad.close();
			return 0;
		}

		// 主密钥
		if (info.getKeyType() == MKEY) {
			LogS.d(TAG, "loadKey MKEY");
			LogS.d(TAG, "loadKey MKEY getmKeyIndex:" + info.getmKeyIndex());
			LogS.d(TAG, "loadKey MKEY getwKeyIndex:" + info.getwKeyIndex());
			LogS.d(TAG, "loadKey MKEY getKeyDataLen:" + info.getKeyDataLen());
			if (!pinpad.open()) {
				LogS.d(
						TAG,
						"loadKey:" + pinpad.getLastError() + " "
								+ pinpad.getErrorDescription(pinpad
										.getLastError()));
				return -1;
			}
			boolean ret = pinpad.format();
			LogS.d(TAG, "loadKey MKEY ret:" + ret);
			if (!ret) {
				LogS.d(TAG,
						"loadKey MKEY error:"
								+ pinpad.getErrorDescription(pinpad
										.getLastError()));
				pinpad.close();
				return -1;
			} else {
				if (!pinpad.loadMainKey(info.getmKeyIndex(), info.getKeyData())) {

					pinpad.close();
					LogS.d(TAG,
							"loadMainKey:"
									+ pinpad.getErrorDescription(pinpad
											.getLastError()));
					LogS.d(TAG, "loadMainKey return false");

					return -1;
				} else {
					pinpad.switchToWorkMode();
					pinpad.close();
					return 0;
				}
			}

		}
		pinpad.close();
		return 0;

	}

	public static int loadMkeyByComm(int portNo) {
		LogS.d(TAG, "loadMkeyByComm");
		LogS.d(TAG, "loadMkeyByComm,portNo:" + portNo);
		serialPort = new SerialPort("COM" + portNo);

		if (serialPort == null) {
			return -1;
		}
		return downKey();
	}

	// pinpad 计算MAC
	public static byte[] calcMac(int mackeyIndex, int mode, byte[] data) {
		LogS.d(TAG, "calcMac");
		LogS.d(TAG, "calcMac,mackeyIndex:" + mackeyIndex);
		LogS.d(TAG, "calcMac,mode:" + mode);

		if (data != null) {
			LogS.d(TAG, "calcMac,data.length:" + data.length);
			LogS.d(TAG, "calcMac,data:" + BytesUtil.bytes2HexString(data));
			if (mode == ECB) {
				LogS.d(TAG, "calcMac,(mode == ECB");
				return calculateECBMac(data);
			} else if (mode == CBC) {
				LogS.d(TAG, "calcMac,mode == CBC");
				return calculateCBCMac(data);
			}
			LogS.d(TAG, "calcMac,return 00000000");
			return "00000000".getBytes();
		} else {
			LogS.d(TAG, "calcMac,data == null");
			return "1111111111111111".getBytes();
		}
	}

	public static byte[] calculateECBMac(byte[] data) {

		if (!pinpad.open()) {
			LogS.d(TAG, "calculateECBMac,pinpad.open() == false");
			return null;
		}
		IntWraper mode = new IntWraper();
		if (pinpad.getKapMode(mode)) {
			LogS.d(TAG, "calculateECBMac,pinpad.getKapMode(mode)");
			if (!pinpad.isWorkMode(mode)) {
				LogS.d(TAG, "calculateECBMac,!pinpad.isWorkMode(mode)");
				// 切换到工作模式
				pinpad.switchToWorkMode();
			}
		}
		byte[] block = new byte[8];
		LogS.d(TAG, "calculateECBMac,data.length:" + data.length);
		LogS.d(TAG, "calculateECBMac,data:" + BytesUtil.bytes2HexString(data));
		for (int i = 0; i < data.length; i++) {
			block[i & 7] ^= data[i];// 以8个字节为分组，异或
			if ((i + 1) % 8 == 0)
				LogS.d(TAG,
						"calculateECBMac,i:" + i + " block:"
								+ BytesUtil.bytes2HexString(block));
		}

		String hex = BytesUtil.bytes2HexString(block);
		LogS.d(TAG, "calculateECBMac,hex1:" + hex);
		// 取异或结果的前一半进行加密，密钥为MACKEY（保护ipp中的MACKEY）
		String left = hex.substring(0, 8);

		LogS.d(TAG, "calculateECBMac,pinpad.calcMAC1:begin");
		// 进行加密
		block = pinpad.calcMAC(ECB, 108, left.getBytes());
		if (block == null) {
			pinpad.close();
			return null;
		}
		LogS.d(TAG,
				"calculateECBMac,pinpad.calcMAC1 block:"
						+ BytesUtil.bytes2HexString(block));

		LogS.d(TAG, "calculateECBMac,pinpad.calcMAC1:end");
		// 取剩下的一半作为数据块
		String right = hex.substring(8);
		// 以剩下的一半数据块与加密的数据块做异或
		byte[] block2 = right.getBytes();
		for (int i = 0; i < 8; i++) {
			block[i] ^= block2[i];
		}

		// 进行加密
		LogS.d(TAG, "calculateECBMac,pinpad:" + pinpad);
		LogS.d(TAG,
				"calculateECBMac,block:" + BytesUtil.bytes2HexString(block));
		LogS.d(TAG, "calculateECBMac,pinpad.calcMAC2:begin");

		block = pinpad.calcMAC(ECB, 108, block);
		if (block == null) {
			pinpad.close();
			return null;
		}
		LogS.d(TAG,
				"calculateECBMac,pinpad.calcMAC2 block:"
						+ BytesUtil.bytes2HexString(block));
		LogS.d(TAG, "calculateECBMac,pinpad.calcMAC2:end");
		// 加密的结果（16进制）取前8个字符
		// 返回计算结果
		hex = BytesUtil.bytes2HexString(block);
		LogS.d(TAG, "calculateECBMac,hex:" + hex);
		LogS.d(TAG,
				"calculateECBMac,hex:"
						+ BytesUtil.bytes2HexString(hex.substring(0, 8)
								.getBytes()));
		pinpad.close();
		return hex.substring(0, 8).getBytes();
	}

	public static byte[] calculateCBCMac(byte[] data) {

		if (!pinpad.open()) {
			return null;
		}
		IntWraper mode = new IntWraper();
		// 判断模式
		if (pinpad.getKapMode(mode)) {
			if (!pinpad.isWorkMode(mode)) {
				// 切换到工作模式
				pinpad.switchToWorkMode();
			}
		}

		byte[] block = new byte[8];
		for (int i = 0; i < data.length - 8; i++) {
			block[i & 7] ^= data[i];// 以8个字节为分组，异或
			if ((i + 1) % 8 == 0) {
				block = pinpad.calcMAC(ECB, 108, block);
				if (block == null) {
					pinpad.close();
					return null;
				}
			}
		}
		if ((data.length - 8) % 8 != 0) {
			block = pinpad.calcMAC(ECB, 108, block);
			if (block == null) {
				pinpad.close();
				return null;
			}
		}
		pinpad.close();
		return block;

	}

	public static void inputOnlinePin(int timeOut, String panBlock,
			int seqKeyIndex, int mode, PinPadListener listener) {
		LogS.d(TAG, "inputOnlinePin");

		if (pinpad == null) {
			LogS.d(TAG, "inputOnlinePin pinpad == null");
			return;
		}
		if (!pinpad.open()) {
			LogS.d(TAG, "inputOnlinePin !pinpad.open()");
			return;
		}
		if (tcp == null) {
			tcp = new LooperThread();
			tcp.start();
		}
		LogS.d(TAG, "tcp.getState():" + tcp.getState());
		if (tcp.getState() == Thread.State.NEW) {
			tcp.start();
		}
		IntWraper mod = new IntWraper();
		// 判断模式
		if (pinpad.getKapMode(mod)) {
			if (!pinpad.isWorkMode(mod)) {
				// 切换到工作模式
				pinpad.switchToWorkMode();
			}
		}

		Listener = listener;

		pinpad.setOnPinInputListener(new Pinpad.OnPinInputListener() {

			@Override
			protected void onInput(int len, int key) {
				LogS.d(TAG, "inputOnlinePin onInput len:" + len);
				LogS.d(TAG, "isInputing:" + pinpad.isInputing());
				if (key == 13) {
					
					return;
				} else if (key == 27) {
					
					listener.onSendKey(len, key);
					Boolean ret = pinpad.close();
					LogS.e(TAG, "ret:" + ret);
					return;
				} else if (key == 101) {
					Listener.onSendKey(len, 8);
					return;
				}

				if (pinpad.isIpp()) {
					try {
						Listener.onSendKey(len, key);
					} catch (Exception e1) {

						e1.printStackTrace();
					}
				}

			}

			@Override
			protected void onError(int error) {
				LogS.d(TAG, "inputOnlinePin onError:" + error);
				try {
					if (error == 65281) {
						Listener.onInputResult(-16711695, String.valueOf(
								error).getBytes());

					} else {
						Listener.onInputResult(-16711935,
								String.valueOf(error).getBytes());
					}
					Boolean ret = pinpad.close();
					LogS.e(TAG, "ret:" + ret);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onConfirm(byte[] pin, boolean isNonePin) {
				LogS.d(TAG, "inputOnlinePin onConfirm");
				try {
					if (pin == null || isNonePin) {
						LogS.d(TAG, "inputOnlinePin onConfirm data == null");
						Listener.onInputResult(-16711685, null);
					}
					else {
						Listener.onInputResult(0, ascii2Bcd(new String(pin)));
					}
					Boolean ret = pinpad.close();
					LogS.e(TAG, "ret:" + ret);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onCancel() {
				LogS.d(TAG, "inputOnlinePin onCancel");
				try {
					Listener.onInputResult(-16711686, "".getBytes());
					pinpad.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		String[] lengthArray = PinPadConfig.getSupportPinLen().split("\\,");
		LogS.d(TAG, "getSupportPinLen:" + PinPadConfig.getSupportPinLen());
		byte[] pinLenlimit = new byte[lengthArray.length];
		for (int i = 0; i < lengthArray.length; i++) {
			LogS.d(TAG, "lengthArray[" + i + "]:" + lengthArray[i]);
			pinLenlimit[i] = (byte) (Integer.parseInt(lengthArray[i]) & 0xFF);

		}

		LogS.d(TAG, "inputOnlinePin panBlock.length():" + panBlock.length());

		int panLen = panBlock.length();

		// 超过16个字符取后16位，不足16个字符需要填0

		if (panLen > 16) {
			panBlock = panBlock.substring(panLen - 16, panLen);
		} else if (panLen < 16) {

			for (int i = 0; i < (16 - panLen); i++) {
				panBlock = "0" + panBlock;
			}
		}

		LogS.d(TAG, "inputOnlinePin panBlock.length():" + panBlock.length());
		pinpad.setPinLengthLimit(pinLenlimit);
		LogS.d(TAG, "inputOnlinePin panBlock.length():" + panBlock.length());
		pinpad.inputOnlinePin(BytesUtil.hexString2Bytes(panBlock), 100);
		LogS.d(TAG, "inputOnlinePin end");

	}

	public static void inputText(int LineNum, PinPadListener listener) {
		LogS.d(TAG, "inputText");

		Listener = listener;
		inputText = "";
		
		if (pinpad == null) {
			LogS.d(TAG, "inputText pinpad == null");
			return;
		}
		if (!pinpad.open()) {
			LogS.d(TAG, "inputText !pinpad.open()");
			return;
		}

		if (tcp == null) {
			tcp = new LooperThread();
			tcp.start();
		}
		LogS.d(TAG, "tcp.getState():" + tcp.getState());
		if (tcp.getState() == Thread.State.NEW) {
			tcp.start();
		}
		Listener = listener;

		pinpad.setOnPinInputListener(new Pinpad.OnPinInputListener() {

			@Override
			protected void onInput(int len, int key) {
				LogS.d(TAG, "inputOnlinePin onInput len:" + len);
				if (key == 13) {
					try {
						Listener.onInputResult(0,
								String.valueOf(key).getBytes());
						if (len == 0 || (len < 4 && len > 0)) {
							LogS.d(TAG, "isInputing:len == 0) || (len <4 && len >0");
							Message msg = new Message();
							msg.what = 0;
							tcp.mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else if (key == 27) {
					try {
						Listener.onInputResult(-16711686,
								String.valueOf(key).getBytes());
						if (len == 0 || (len < 4 && len > 0)) {
							Message msg = new Message();
							msg.what = 0;
							tcp.mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else if (key == 101) {

					try {
						Listener.onSendKey(len, 8);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return;
				}

				if (pinpad.isIpp()) {
					try {
						Listener.onSendKey(len, key);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			}

			@Override
			protected void onError(int error) {
				LogS.d(TAG, "inputOnlinePin onError:" + error);
				try {
					Listener.onInputResult(-1,
							String.valueOf(error).getBytes());

						Message msg = new Message();
						msg.what = 0;
						tcp.mHandler.sendMessage(msg);

					pinpad.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onConfirm(byte[] pin, boolean isNonePin) {
				LogS.d(TAG, "inputOnlinePin onConfirm");
				try {
					if (pin == null) {
						LogS.d(TAG, "inputOnlinePin onConfirm data==null");
					} else {
						LogS.d(TAG, "inputOnlinePin onConfirm data!=null");
						Listener.onInputResult(0, ascii2Bcd(new String(pin)));
					}

					pinpad.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onCancel() {
				LogS.d(TAG, "inputOnlinePin onCancel");
				try {
					Listener.onInputResult(-16711686, "".getBytes());
					pinpad.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		String[] lengthArray = PinPadConfig.getSupportPinLen().split("\\,");
		LogS.d(TAG, "getSupportPinLen:" + PinPadConfig.getSupportPinLen());
		byte[] pinLenlimit = new byte[lengthArray.length];
		for (int i = 0; i < lengthArray.length; i++) {
			LogS.d(TAG, "lengthArray[" + i + "]:" + lengthArray[i]);
			pinLenlimit[i] = (byte) (Integer.parseInt(lengthArray[i]) & 0xFF);

		}
		
		String pan = "0123456789111222";
		LogS.d(TAG, "inputOnlinePin panBlock:" + pan + " panBlock.length():"
		+ pan.length());
				
			if (pan != null) {
				pan += "0";
				pan = pan.substring(1, 17);
			}
		
		LogS.d(TAG, "inputOnlinePin panBlock:" + pan
				+ " panBlock.length():" + pan.length());
		pinpad.setPinLengthLimit(pinLenlimit);
		LogS.d(TAG, "inputOnlinePin panBlock:" + pan
				+ " panBlock.length():" + pan.length());
		
		pinpad.inputOnlinePin(BytesUtil.hexString2Bytes(pan), 100);
		LogS.d(TAG, "inputText end");

	}

	// pinpad 计算TrackData
	public static byte[] des(int trackType, int deskeyIndex, int trackMode,
			byte[] trackData) {
		LogS.d(TAG, "des");

		// 原始数据
		String hex = BytesUtil.bytes2HexString(trackData);
		LogS.d(TAG, "des track:" + hex);

		LogS.d(TAG, "des track.length:" + hex.length() + " data.length:"
				+ trackData.length);
		if (!pinpad.open()) {
			LogS.d(TAG, "des !pinpad.open()");
			return null;
		}

		int TRACKDATAKEY = 116;
		trackData = pinpad.encryptMagTrack(DES, TRACKDATAKEY, trackData);
		pinpad.close();
		LogS.d(TAG, "des data:" + BytesUtil.bytes2HexString(trackData));
		return trackData;

	}

	public static boolean loadWorkKey(int mKeyIndex, int keyType, int keyOffset,
			byte[] keyData) {
		if (!pinpad.open()) {
			LogS.d(TAG, "loadWorkKey:"
					+ pinpad.getErrorDescription(pinpad.getLastError()));
			return false;
		}

		LogS.d(TAG,
				"loadWorkKey keyData length:" + (keyData == null ? 0 : keyData.length));

		if (!pinpad.loadWorkKey(mKeyIndex, keyType, keyOffset, keyData)) {
			FieldTypeUtil.logBuffer("Login-pin", keyData);

			String error = null;
			if (pinpad.getLastError() == 0x27) {
				error = "主秘钥不存在";
			} else {
				error = pinpad.getErrorDescription(pinpad.getLastError());
			}
			LogS.d(TAG, "loadWorkKey:" + error);
			LogS.d(TAG, "loadWorkKey return false");
			return false;
		}
		LogS.d(TAG, "loadWorkKey return true");
		return true;
	}

	public static boolean calcKCV(int keyOffset, byte[] kcvBody) {
		if (kcvBody.length == 0) {
			return false;
		}

		LogS.d(
				TAG,
				"calcKCV kcv :"
						+ BytesUtil.bytes2HexString(pinpad.calcKCV(keyOffset)));
		LogS.d(TAG, "calcKCV kcv1:" + BytesUtil.bytes2HexString(kcvBody));

		if (!BytesUtil.bytes2HexString(pinpad.calcKCV(keyOffset)).equals(
				BytesUtil.bytes2HexString(kcvBody).substring(0, 8))) {
			String error = "校验workkey错";
			LogS.d(TAG, "calcKCV:" + error);
			LogS.d(TAG, "calcKCV return false");
			return false;
		}
		LogS.d(TAG, "calcKCV return true");
		return true;
	}

	public static int downKey() {
		byte[] szMKeyBuf = null;
		byte[] baBuf = new byte[8];
		byte[] baMKey1 = new byte[8];
		byte[] baMKey2 = new byte[8];
		byte[] baCKey = new byte[8];
		byte[] szTmpKey = new byte[9];
		baBuf = new byte[17];
		String sTmpKey = "STARTSSD";

		szTmpKey = sTmpKey.getBytes();
		if (serialPort.open() != 0)
			return -1;
		serialPort.init(4, 78, 8);
		serialPort.clearInputBuffer();
		int nFailTime = 0;
		int nTimeOut = 0;
		int nLen = 0;
		byte[] szRecvBuf = new byte[256];
		// 等待以0x02开头的数据包，最多尝试30次
		while (true) {
			nTimeOut = Integer.valueOf(mApplication
					.getCommunicationParameter("timeout"));

			nFailTime++;
			if (nFailTime > 30) {
				serialPort.init(8, 78, 8);
				serialPort.close();
				return -1;
			}
			nLen = serialPort.read(szRecvBuf, 1000);
			String receiveDataLen = String.valueOf(nLen);
			LogS.d("receive data length", receiveDataLen);
			if (szRecvBuf[0] == '\u0002')
				break;
		}
		--nLen;
		if (nLen != 19 && nLen != 27) {
			serialPort.init(8, 78, 8);
			serialPort.close();
			return -1;
		}
		int nKeyId = szRecvBuf[1] + 1;
		int nKeyLen = 8;
		if (nLen == 19)
			nKeyLen = 8;
		if (nLen == 27)
			nKeyLen = 16;
		if (nKeyLen == 8) {
			System.arraycopy(szRecvBuf, 2, baMKey1, 0, 8);
			System.arraycopy(szRecvBuf, 10, baCKey, 0, 8);
			baBuf = SecurityUtil.undes(baMKey1, baCKey);
			String sCheckedBuf = baBuf == null ? "" : new String(baBuf);
			if (baBuf == null || !sCheckedBuf.equals("00000000")) {
				serialPort.init(8, 78, 8);
				serialPort.close();
				return -1;
			}
			szMKeyBuf = new byte[8];
			szMKeyBuf = SecurityUtil.undes(szTmpKey, baMKey1);
		}
		if (nKeyLen == 16) {
			System.arraycopy(szRecvBuf, 2, baMKey1, 0, 8);
			System.arraycopy(szRecvBuf, 10, baMKey2, 0, 8);
			System.arraycopy(szRecvBuf, 18, baCKey, 0, 8);
			baBuf = SecurityUtil.undes(baMKey1, baCKey);
			if (baBuf != null) {
				baBuf = SecurityUtil.des(baMKey2, baBuf);
				if (baBuf != null)
					baBuf = SecurityUtil.undes(baMKey1, baBuf);
			} else {
				LogS.d("downKey 1", "szBuf is null");
			}
			String sCheckedBuf = baBuf == null ? "" : new String(baBuf);
			if (baBuf == null || !sCheckedBuf.equals("00000000")) {
				if (baBuf == null) {
					LogS.d("downKey 2", "szBuf is null");
				}
				LogS.d("baBuf data", BytesUtil.bytes2HexString(baBuf));
				serialPort.init(8, 78, 8);
				serialPort.close();
				return -1;
			} else {
				LogS.d("masterkey", "check successfully");
			}
			szMKeyBuf = new byte[16];
			System.arraycopy(SecurityUtil.undes(szTmpKey, baMKey1), 0,
					szMKeyBuf, 0, 8);
			System.arraycopy(SecurityUtil.undes(szTmpKey, baMKey2), 0,
					szMKeyBuf, 8, 8);
		}
		for (int i = 0; i < baBuf.length; i++) {
			baBuf[i] = 0;
		}
		String S12 = "0200000301";
		baBuf = BytesUtil.hexString2Bytes(S12);
		if (serialPort.write(baBuf, 1000) != 5) {
			serialPort.init(8, 78, 8);
			serialPort.close();
			return -1;
		}
		serialPort.init(8, 78, 8);
		serialPort.clearInputBuffer();
		serialPort.close();
		if (!pinpad.open()) {
			LogS.d("SetMKenMenu",
					pinpad.getErrorDescription(pinpad.getLastError()));
			return -1;
		}
		pinpad.format();
		if (!pinpad.loadMainKey(nKeyId, szMKeyBuf)) {
			LogS.d("SetMKenMenu",
					pinpad.getErrorDescription(pinpad.getLastError()));
			pinpad.close();
			return -1;
		}
		pinpad.close();
		return 0;
	}

	@SuppressLint("HandlerLeak")
	static class LooperThread extends Thread {
		public  Handler mHandler;

		public void run() {
			Looper.prepare();

			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						LogS.d(TAG, "case 0");
						break;
					case 1:
						LogS.d(TAG, "case 1");
						break;
					default:
						break;
					}
				}
			};
			Looper.loop();
		}
	}
	
	public static byte[] ascii2Bcd(String ascii) {
		if (ascii == null) {
			return null;
		}
		if ((ascii.length() & 1) == 1) {
			ascii = "0" + ascii;
		}
		byte[] byAscii = ascii.getBytes();
		byte[] byBcd = new byte[ascii.length() >> 1];
		for (int i = 0; i < byBcd.length; i++) {
			byBcd[i] = (byte) ((BytesUtil.hex2byte((char) byAscii[2 * i]) << 4) | BytesUtil
					.hex2byte((char) byAscii[2 * i + 1]));
		}
		return byBcd;
	}
	
	public static String bcd2Ascii(byte[] bcd) {
		if (bcd == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bcd.length << 1);
		byte ch;
		byte h;
		for (byte by : bcd) {
			ch = by;
			h = (byte) ((ch & 0xFF) >> 4);
			sb.append((char) (h + ((h > 9) ? 'A' - 10 : '0')));
			h = (byte) (ch & 0xF);
			sb.append((char) (h + ((h > 9) ? 'A' - 10 : '0')));
		}
		return sb.toString();
	}


	public static void loginDevice(Context ctx) {
		mApplication = (FinanceApplication) ctx.getApplicationContext();
		try {
			DeviceService.login(ctx);

		} catch (RequestException e1) {
			e1.printStackTrace();
		} catch (ServiceOccupiedException e1) {
			e1.printStackTrace();
		} catch (ReloginException e2) {
			e2.printStackTrace();
		} catch (UnsupportMultiProcess e2) {
			e2.printStackTrace();
		}

	}
	
	public static void initPinpad(){
		PinPadConfig config = new PinPadConfig();
		config.setmKeyIndex(1);
		config.setSupportPinLen("0,4,5,6,7,8,9,10,11,12");
		config.setTimeout(60);
		config.setType(0);
		config(config);
	}
}
