// Stand-in for the terminal SDK's driver of an activated contactless card: a chip card driver as well.
package com.landicorp.android.eptapi.card;

public class RFDriver extends CpuCardDriver<RFDriver> {
	public RFDriver(CardData card) {
		super(card);
	}
}
