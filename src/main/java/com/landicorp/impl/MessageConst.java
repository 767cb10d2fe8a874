package com.landicorp.impl;

/**
 * Messages that EmvProviderImpl sends to the pin pad's Handler to end a PIN entry in progress.
 */
public class MessageConst {
	/** PIN entry ends on its own: the transaction goes online. */
	public static final int MSG_PIN_AUTO_TIMEOUT_O = 0x1001;
	/** PIN entry is cancelled. */
	public static final int MSG_LOCKPIN_CANCEL = 0x1002;
}
