package com.landicorp.emv;

/**
 * Outcome of an EMV transaction. EmvProviderImpl.process returns its ordinal.
 */
public enum EmvTransResult {
	ONLINE_APPROVED, ONLINE_DENIED, OFFLINE_APPROVED, OFFLINE_DENIED
}
