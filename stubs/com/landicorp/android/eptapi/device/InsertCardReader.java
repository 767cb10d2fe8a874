// Stand-in for the terminal SDK's chip card slot: a search reports the next inserted card once.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.card.CardData;
import com.landicorp.android.eptapi.card.CpuCardDriver;
import com.landicorp.android.eptapi.card.InsertCpuCardDriver;
import com.landicorp.android.eptapi.exception.RequestException;

public class InsertCardReader {
	/** Test hook: inserts a chip card; false if no search was waiting for it. */
	public boolean insert(CardData card) {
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
		l.onCardInsert();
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

	public interface OnSearchListener {
		void onCardInsert();

		void onFail(int errCode);

		void onCrash();
	}

	private static final InsertCardReader INSTANCE = new InsertCardReader();
	private OnSearchListener listener;
	private CardData card;

	public static InsertCardReader getInstance() {
		return INSTANCE;
	}

	public synchronized void searchCard(OnSearchListener listener) throws RequestException {
		this.listener = listener;
	}

	public synchronized void stopSearch() throws RequestException {
		listener = null;
	}

	/** The "CPU" driver of the inserted card. */
	public synchronized CpuCardDriver<?> getDriver(String driverName) throws RequestException {
		if (!"CPU".equals(driverName) || card == null) {
			throw new RequestException("no " + driverName + " card in the slot");
		}
		return new InsertCpuCardDriver(card);
	}
}
