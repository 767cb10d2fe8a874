// Stand-in for the terminal SDK's driver of an inserted chip card: powering up gives the card's ATR.
package com.landicorp.android.eptapi.card;

import com.landicorp.android.eptapi.exception.RequestException;

public class InsertCpuCardDriver extends CpuCardDriver<InsertCpuCardDriver> {
	public interface OnPowerupListener {
		void onPowerup(int protocol, byte[] atr);

		void onFail(int errCode);

		void onCrash();
	}

	public InsertCpuCardDriver(CardData card) {
		super(card);
	}

	/** Protocol 0 (T=0) and the card's ATR. */
	public void powerup(OnPowerupListener listener) throws RequestException {
		listener.onPowerup(0, getCardData().atr);
	}
}
