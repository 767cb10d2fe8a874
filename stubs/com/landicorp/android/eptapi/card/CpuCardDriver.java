// Stand-in for the terminal SDK's chip (CPU) card driver: gives the EMV kernel stand-in the card a reader found.
package com.landicorp.android.eptapi.card;

public class CpuCardDriver<T> {
	private final CardData card;

	public CpuCardDriver(CardData card) {
		this.card = card;
	}

	public CardData getCardData() {
		return card;
	}
}
