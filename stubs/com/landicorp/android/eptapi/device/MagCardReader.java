// Stand-in for the terminal SDK's magnetic stripe reader: a search reports the next swiped card once.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;

public class MagCardReader {
	/** Test hook: swipes a card (a null track is missing); false if no search was waiting for it. */
	public boolean swipe(String track1, String track2, String track3) {
		OnSearchListener l = take();
		if (l == null) {
			return false;
		}
		l.onCardStriped(new boolean[] { track1 != null, track2 != null, track3 != null },
				new String[] { track1, track2, track3 });
		return true;
	}

	/** Test hook: the reader fails with errCode; false if no search was running. */
	public boolean fail(int errCode) {
		OnSearchListener l = take();
		if (l == null) {
			return false;
		}
		l.onFail(errCode);
		return true;
	}

	public interface OnSearchListener {
		void onCardStriped(boolean[] hasTrack, String[] track);

		void onFail(int errCode);

		void onCrash();
	}

	private static final MagCardReader INSTANCE = new MagCardReader();
	private OnSearchListener listener;

	public static MagCardReader getInstance() {
		return INSTANCE;
	}

	public synchronized void searchCard(OnSearchListener listener) throws RequestException {
		this.listener = listener;
	}

	public synchronized void stopSearch() throws RequestException {
		listener = null;
	}

	private synchronized OnSearchListener take() {
		OnSearchListener l = listener;
		listener = null;
		return l;
	}
}
