// Stand-in for the terminal SDK's pin pad: keys kept in memory under real DES/3DES, PIN entry driven by the hooks below.
package com.landicorp.android.eptandapi.pinpad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.landicorp.pinpad.IntWraper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Pinpad {

	/** Test hook: presses keys on the pad: digits '0'..'9' (48..57), Enter 13, Cancel 27, backspace 101. */
	public void pressKeys(int... keys) {
		for (int key : keys) {
			press(key);
		}
	}

	/** Test hook: the text shown on a display line, or null when the line is clear. */
	public synchronized String shownLine(int line) {
		return display.get(line);
	}

	private static final int KEY_ENTER = 13;
	private static final int KEY_CANCEL = 27;
	private static final int KEY_BACKSPACE = 101;
	private static final int ERR_NO_MAIN_KEY = 0x27;
	private static final int ERR_NO_KEY = 0x28;
	private static final int ERR_BAD_KEY = 0x29;
	private static final int ERR_TIMEOUT = 0xFF01;
	private static final int MODE_WORK = 1;
	private static final int MAX_PIN = 12;

	/** The pad's key memory: main keys by index, work keys by offset. */
	private static final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
	private static final Map<Integer, byte[]> workKeys = new HashMap<Integer, byte[]>();
	private static final ScheduledExecutorService timer = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "pinpad-timeout");
					t.setDaemon(true);
					return t;
				}
			});

	private final String type;
	private final Map<Integer, String> display = new HashMap<Integer, String>();
	private int lastError;
	private int kapMode;
	private int timeoutSeconds = 60;
	private byte[] pinLengths;
	private OnPinInputListener listener;
	private HandlerThread handlerThread;
	private Handler handler;

	/** The entry in progress: its number, online (PIN block) or offline, PAN block, key offset and digits. */
	private int entry;
	private boolean inputing;
	private boolean online;
	private byte[] panBlock;
	private int keyOffset;
	private final StringBuilder digits = new StringBuilder();

	public abstract static class OnPinInputListener {
		protected abstract void onInput(int len, int key);

		protected abstract void onConfirm(byte[] data, boolean isNonePin);

		protected abstract void onCancel();

		protected abstract void onError(int errCode);
	}

	public Pinpad(int kapId, String type) {
		this.type = type;
	}

	public boolean open() {
		return true;
	}

	/** Closing ends an entry in progress without a callback. */
	public synchronized boolean close() {
		endEntry();
		return true;
	}

	public synchronized int getLastError() {
		return lastError;
	}

	public String getErrorDescription(int error) {
		switch (error) {
		case 0:
			return "success";
		case ERR_NO_MAIN_KEY:
			return "main key not present";
		case ERR_NO_KEY:
			return "key not present";
		case ERR_BAD_KEY:
			return "bad key or data length";
		case ERR_TIMEOUT:
			return "input timeout";
		default:
			return "error " + error;
		}
	}

	public synchronized boolean getKapMode(IntWraper mode) {
		mode.setValue(kapMode);
		return true;
	}

	public boolean isWorkMode(IntWraper mode) {
		return mode.getValue() == MODE_WORK;
	}

	public synchronized boolean switchToWorkMode() {
		kapMode = MODE_WORK;
		return true;
	}

	public boolean isIpp() {
		return "IPP".equals(type);
	}

	public synchronized void setTimeout(int seconds) {
		timeoutSeconds = seconds;
	}

	public synchronized void setPinLengthLimit(byte[] lengths) {
		pinLengths = lengths;
	}

	/** Shows text on a line; null clears the line. */
	public synchronized void display(int line, String text) {
		if (text == null) {
			display.remove(line);
		} else {
			display.put(line, text);
		}
	}

	/** Clears every key. */
	public synchronized boolean format() {
		synchronized (mainKeys) {
			mainKeys.clear();
			workKeys.clear();
		}
		kapMode = 0;
		lastError = 0;
		return true;
	}

	public synchronized boolean loadMainKey(int index, byte[] key) {
		if (!validKey(key)) {
			return fail(ERR_BAD_KEY);
		}
		synchronized (mainKeys) {
			mainKeys.put(index, key.clone());
		}
		return ok();
	}

	/** Decrypts the key data under main key mainIndex and keeps the work key at keyOffset. */
	public synchronized boolean loadWorkKey(int mainIndex, int keyType, int keyOffset, byte[] data) {
		byte[] main;
		synchronized (mainKeys) {
			main = mainKeys.get(mainIndex);
		}
		if (main == null) {
			return fail(ERR_NO_MAIN_KEY);
		}
		byte[] key = validKey(data) ? crypt(Cipher.DECRYPT_MODE, main, data) : null;
		if (key == null) {
			return fail(ERR_BAD_KEY);
		}
		synchronized (mainKeys) {
			workKeys.put(keyOffset, key);
		}
		return ok();
	}

	/** First 4 bytes of the key at the offset encrypting 8 zero bytes; null if there is none. */
	public synchronized byte[] calcKCV(int keyOffset) {
		byte[] enc = encrypt(keyOffset, new byte[8]);
		if (enc == null) {
			return null;
		}
		byte[] kcv = new byte[4];
		System.arraycopy(enc, 0, kcv, 0, 4);
		return kcv;
	}

	/** Encrypts whole 8-byte blocks (ECB) under the key at the offset; null if there is none. */
	public synchronized byte[] calcMAC(int mode, int keyOffset, byte[] data) {
		return encrypt(keyOffset, data);
	}

	/** Encrypts whole 8-byte blocks (ECB) of track data under the key at the offset; null if there is none. */
	public synchronized byte[] encryptMagTrack(int mode, int keyOffset, byte[] data) {
		return encrypt(keyOffset, data);
	}

	public synchronized void setOnPinInputListener(OnPinInputListener l) {
		listener = l;
	}

	public synchronized boolean isInputing() {
		return inputing;
	}

	/** Starts PIN entry; Enter gives the ISO 9564 format 0 PIN block (PIN field xor panBlock) under the key at keyOffset, as hex text. */
	public void inputOnlinePin(byte[] panBlock, int keyOffset) {
		OnPinInputListener l;
		synchronized (this) {
			l = listener;
			if (workKey(keyOffset) == null) {
				endEntry();
				lastError = ERR_NO_KEY;
			} else {
				startEntry(true, panBlock, keyOffset);
				return;
			}
		}
		l.onError(ERR_NO_KEY);
	}

	/** Starts PIN entry; Enter gives the PIN typed as ASCII digits. */
	public synchronized void inputOfflinePin() {
		startEntry(false, null, 0);
	}

	/** Ends an entry in progress without a callback. */
	public synchronized void cancelInput() {
		endEntry();
	}

	/** A Handler of the pad's own thread: any message sent to it ends an entry in progress, without a callback. */
	public synchronized Handler getHandler() {
		if (handler == null || !handlerThread.isAlive()) {
			handlerThread = new HandlerThread("pinpad");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					cancelInput();
				}
			};
		}
		return handler;
	}

	private void startEntry(boolean online, byte[] panBlock, int keyOffset) {
		endEntry();
		inputing = true;
		this.online = online;
		this.panBlock = panBlock;
		this.keyOffset = keyOffset;
		final int id = entry;
		if (timeoutSeconds > 0) {
			timer.schedule(new Runnable() {
				public void run() {
					timeout(id);
				}
			}, timeoutSeconds, TimeUnit.SECONDS);
		}
	}

	private void endEntry() {
		inputing = false;
		digits.setLength(0);
		entry++;
	}

	private void timeout(int id) {
		OnPinInputListener l;
		synchronized (this) {
			if (!inputing || id != entry) {
				return;
			}
			endEntry();
			lastError = ERR_TIMEOUT;
			l = listener;
		}
		l.onError(ERR_TIMEOUT);
	}

	private void press(int key) {
		OnPinInputListener l;
		int len;
		boolean confirm = false;
		boolean cancel = false;
		byte[] result = null;
		synchronized (this) {
			if (!inputing) {
				return;
			}
			l = listener;
			if (key >= '0' && key <= '9') {
				if (digits.length() < maxLength()) {
					digits.append((char) key);
				}
			} else if (key == KEY_BACKSPACE) {
				if (digits.length() > 0) {
					digits.setLength(digits.length() - 1);
				}
			} else if (key == KEY_ENTER) {
				confirm = lengthAllowed(digits.length());
			} else if (key == KEY_CANCEL) {
				cancel = true;
			} else {
				return;
			}
			len = digits.length();
			if (confirm && len > 0) {
				result = online ? pinBlock() : digits.toString().getBytes();
			}
			if (confirm || cancel) {
				endEntry();
			}
		}
		l.onInput(len, key);
		if (cancel) {
			l.onCancel();
		} else if (confirm && len > 0 && result == null) {
			l.onError(ERR_NO_KEY);
		} else if (confirm) {
			l.onConfirm(result, len == 0);
		}
	}

	private int maxLength() {
		if (pinLengths == null) {
			return MAX_PIN;
		}
		int max = 0;
		for (byte b : pinLengths) {
			max = Math.max(max, b);
		}
		return Math.min(max, MAX_PIN);
	}

	private boolean lengthAllowed(int len) {
		if (pinLengths == null) {
			return true;
		}
		for (byte b : pinLengths) {
			if (b == len) {
				return true;
			}
		}
		return false;
	}

	/** The PIN field (0, length, digits, F padding) xor the PAN block, encrypted, as upper-case hex text. */
	private byte[] pinBlock() {
		StringBuilder field = new StringBuilder(String.format("%02X", digits.length())).append(digits);
		while (field.length() < 16) {
			field.append('F');
		}
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++) {
			block[i] = (byte) Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16);
			if (panBlock != null && i < panBlock.length) {
				block[i] ^= panBlock[i];
			}
		}
		byte[] enc = encrypt(keyOffset, block);
		if (enc == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : enc) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString().getBytes();
	}

	private byte[] workKey(int keyOffset) {
		synchronized (mainKeys) {
			return workKeys.get(keyOffset);
		}
	}

	private byte[] encrypt(int keyOffset, byte[] data) {
		byte[] key = workKey(keyOffset);
		if (key == null) {
			fail(ERR_NO_KEY);
			return null;
		}
		byte[] out = crypt(Cipher.ENCRYPT_MODE, key, data);
		if (out == null) {
			fail(ERR_BAD_KEY);
			return null;
		}
		ok();
		return out;
	}

	private boolean fail(int error) {
		lastError = error;
		return false;
	}

	private boolean ok() {
		lastError = 0;
		return true;
	}

	private static boolean validKey(byte[] key) {
		return key != null && (key.length == 8 || key.length == 16 || key.length == 24);
	}

	/** ECB over whole 8-byte blocks: DES for an 8-byte key, 3DES EDE for a 16 (K1 K2 K1) or 24-byte key. */
	private static byte[] crypt(int mode, byte[] key, byte[] data) {
		if (data == null || data.length == 0 || data.length % 8 != 0) {
			return null;
		}
		try {
			Cipher cipher;
			if (key.length == 8) {
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(mode, new SecretKeySpec(key, "DES"));
			} else {
				byte[] k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, key.length == 16 ? 0 : 16, k, 16, 8);
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
				cipher.init(mode, new SecretKeySpec(k, "DESede"));
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
