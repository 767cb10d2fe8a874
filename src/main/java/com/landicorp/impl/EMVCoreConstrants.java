/*
 * Groups the kernel's callback result codes as package-private constants, one group per callback
 * named above it. Each group counts from 0, so a code means something only with its callback: 1 is
 * ICC_CARD_ERROR, PBOC_ONLINE_DENIED or SCRIPT_NOT_RECEIVED.
 */
package com.landicorp.impl;

/**
 * Result codes the EMV kernel reports through its handler callbacks.
 */
class EMVCoreConstrants {
	// onInformResultResponsed
	static final int ICC_ONLINE_APPROVED = 0;
	static final int ICC_CARD_ERROR = 1;
	static final int ICC_PIN_ERROR = 2;
	// onPBOCFlowResponsed
	static final int PBOC_ONLINE_APPROVED = 0;
	static final int PBOC_ONLINE_DENIED = 1;
	static final int PBOC_OFFLINE_APPROVED = 2;
	static final int PBOC_OFFLINE_DENIED = 3;
	static final int PBOC_ERROR = 4;
	static final int PBOC_ACCEPT = 5;
	static final int PBOC_DENIAL = 6;
	// onScriptResultResponsed
	static final int SCRIPT_ZERO = 0;
	static final int SCRIPT_NOT_RECEIVED = 1;
	static final int SCRIPT_SENT = 2;
	static final int SEND_SCRIPT = 3;
}
