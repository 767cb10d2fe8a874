// Stand-in for the terminal SDK's contactless reader and its four LEDs: a search reports the next tapped card once.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.card.CardData;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.exception.RequestException;

public class RFCardReader {
	/** Test hook: taps a card of the given type; false if no search was waiting for it. */
	public boolean tap(CardData card, int cardType) {
		OnSearchListener l;
		synchronized (this) {
			l = listener;
			listener = null;
			if (l != null) {
				this.card = card;
			}
		}
		if (l == null) {
			return false;
		}
		l.onCardPass(cardType);
		return true;
	}

	/** Test hook: the reader fails with errCode; false if no search was running. */
	public boolean fail(int errCode) {
		OnSearchListener l;
		synchronized (this) {
			l = listener;
			listener = null;
		}
		if (l == null) {
			return false;
		}
		l.onFail(errCode);
		return true;
	}

	/** Test hook: whether LED index 0 to 3 is lit. */
	public synchronized boolean isLedOn(int index) {
		return leds[index];
	}

	public interface OnSearchListener {
		void onCardPass(int cardType);

		void onFail(int errCode);

		void onCrash();
	}

	public interface OnActiveListener {
		void onCardActivate(RFDriver driver);

		void onActivateError(int errCode);

		void onUnsupport(String driverName);

		void onCrash();
	}

	private static final RFCardReader INSTANCE = new RFCardReader();
	private final boolean[] leds = new boolean[4];
	private OnSearchListener listener;
	private CardData card;

	public static RFCardReader getInstance() {
		return INSTANCE;
	}

	public synchronized void searchCard(OnSearchListener listener) throws RequestException {
		this.listener = listener;
	}

	public synchronized void stopSearch() throws RequestException {
		listener = null;
	}

	/** Activates the tapped card with driver "CPU" or "PRO". */
	public void activate(String driverName, OnActiveListener listener) throws RequestException {
		CardData c;
		synchronized (this) {
			c = card;
		}
		if (!"CPU".equals(driverName) && !"PRO".equals(driverName)) {
			listener.onUnsupport(driverName);
		} else if (c == null) {
			listener.onActivateError(-1);
		} else {
			listener.onCardActivate(new RFDriver(c));
		}
	}

	public synchronized void trunOnLed(int index) {
		leds[index] = true;
	}

	public synchronized void trunOffLed(int index) {
		leds[index] = false;
	}
}
