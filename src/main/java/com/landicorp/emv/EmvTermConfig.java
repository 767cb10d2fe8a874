/*
 * Holds the kernel's terminal settings as thirty private fields, each with a getter and a setter
 * and no logic in between. Codes, identifiers and capability values are strings; switches and
 * exponents are ints; the conversion value and one limit are longs; termAIP is the only byte
 * array. Nothing here validates a value or links two fields, so any rule tying fields together is
 * kept by the caller.
 */
package com.landicorp.emv;

/**
 * Terminal parameters of the EMV kernel, kept in params/termcfg.prop by EmvProviderImpl.
 */
public class EmvTermConfig {
	/**
	 * referCurrCon is a long while the exponents below are ints; no scaling is applied on get or
	 * set.
	 */
	private long referCurrCon;
	private String merchName;
	private String merchCateCode;
	private String merchId;
	/**
	 * Identifiers are strings, so leading zeros stay as given.
	 */
	private String termId;
	private int terminalType;
	private String capability;
	private String exCapability;
	/**
	 * The two exponents are stored as given; this class does not tie them to the currency codes
	 * that follow.
	 */
	private int transCurrExp;
	private int referCurrExp;
	private String referCurrCode;
	private String countryCode;
	private String transCurrCode;
	private int transType;
	/**
	 * forceOnline through forceAccept are int switches; any int is stored, so a value the kernel
	 * does not expect is not caught here.
	 */
	private int forceOnline;
	private int getDataPIN;
	/**
	 * The spelling surportPSESel carries into getSurportPSESel and setSurportPSESel, so callers
	 * must use it as written.
	 */
	private int surportPSESel;
	private int useTermAIPFlg;
	/**
	 * setTermAIP keeps the caller's array itself, not a copy, and getTermAIP hands out that same
	 * array, so changing it afterwards changes this config too; it is null until set.
	 */
	private byte[] termAIP;
	private int bypassAllFlg;
	private int bypassPin;
	private int batchCapture;
	private int adviceFlg;
	private int scriptMethod;
	private int forceAccept;
	private String reserve;
	/**
	 * ECTSIVal is an int and ECTTLVal a long, so only ECTTLVal can hold a value beyond the int
	 * range.
	 */
	private int ECTSIFlg;
	private int ECTSIVal;
	private int ECTTLFlg;
	private long ECTTLVal;

	public long getReferCurrCon() {
		return referCurrCon;
	}

	public void setReferCurrCon(long referCurrCon) {
		this.referCurrCon = referCurrCon;
	}

	public String getMerchName() {
		return merchName;
	}

	public void setMerchName(String merchName) {
		this.merchName = merchName;
	}

	public String getMerchCateCode() {
		return merchCateCode;
	}

	public void setMerchCateCode(String merchCateCode) {
		this.merchCateCode = merchCateCode;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public int getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(int terminalType) {
		this.terminalType = terminalType;
	}

	public String getCapability() {
		return capability;
	}

	public void setCapability(String capability) {
		this.capability = capability;
	}

	public String getExCapability() {
		return exCapability;
	}

	public void setExCapability(String exCapability) {
		this.exCapability = exCapability;
	}

	public int getTransCurrExp() {
		return transCurrExp;
	}

	public void setTransCurrExp(int transCurrExp) {
		this.transCurrExp = transCurrExp;
	}

	public int getReferCurrExp() {
		return referCurrExp;
	}

	public void setReferCurrExp(int referCurrExp) {
		this.referCurrExp = referCurrExp;
	}

	public String getReferCurrCode() {
		return referCurrCode;
	}

	public void setReferCurrCode(String referCurrCode) {
		this.referCurrCode = referCurrCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getTransCurrCode() {
		return transCurrCode;
	}

	public void setTransCurrCode(String transCurrCode) {
		this.transCurrCode = transCurrCode;
	}

	public int getTransType() {
		return transType;
	}

	public void setTransType(int transType) {
		this.transType = transType;
	}

	public int getForceOnline() {
		return forceOnline;
	}

	public void setForceOnline(int forceOnline) {
		this.forceOnline = forceOnline;
	}

	public int getGetDataPIN() {
		return getDataPIN;
	}

	public void setGetDataPIN(int getDataPIN) {
		this.getDataPIN = getDataPIN;
	}

	public int getSurportPSESel() {
		return surportPSESel;
	}

	public void setSurportPSESel(int surportPSESel) {
		this.surportPSESel = surportPSESel;
	}

	public int getUseTermAIPFlg() {
		return useTermAIPFlg;
	}

	public void setUseTermAIPFlg(int useTermAIPFlg) {
		this.useTermAIPFlg = useTermAIPFlg;
	}

	public byte[] getTermAIP() {
		return termAIP;
	}

	public void setTermAIP(byte[] termAIP) {
		this.termAIP = termAIP;
	}

	public int getBypassAllFlg() {
		return bypassAllFlg;
	}

	public void setBypassAllFlg(int bypassAllFlg) {
		this.bypassAllFlg = bypassAllFlg;
	}

	public int getBypassPin() {
		return bypassPin;
	}

	public void setBypassPin(int bypassPin) {
		this.bypassPin = bypassPin;
	}

	public int getBatchCapture() {
		return batchCapture;
	}

	public void setBatchCapture(int batchCapture) {
		this.batchCapture = batchCapture;
	}

	public int getAdviceFlg() {
		return adviceFlg;
	}

	public void setAdviceFlg(int adviceFlg) {
		this.adviceFlg = adviceFlg;
	}

	public int getScriptMethod() {
		return scriptMethod;
	}

	public void setScriptMethod(int scriptMethod) {
		this.scriptMethod = scriptMethod;
	}

	public int getForceAccept() {
		return forceAccept;
	}

	public void setForceAccept(int forceAccept) {
		this.forceAccept = forceAccept;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public int getECTSIFlg() {
		return ECTSIFlg;
	}

	public void setECTSIFlg(int ECTSIFlg) {
		this.ECTSIFlg = ECTSIFlg;
	}

	public int getECTSIVal() {
		return ECTSIVal;
	}

	public void setECTSIVal(int ECTSIVal) {
		this.ECTSIVal = ECTSIVal;
	}

	public int getECTTLFlg() {
		return ECTTLFlg;
	}

	public void setECTTLFlg(int ECTTLFlg) {
		this.ECTTLFlg = ECTTLFlg;
	}

	public long getECTTLVal() {
		return ECTTLVal;
	}

	public void setECTTLVal(long ECTTLVal) {
		this.ECTTLVal = ECTTLVal;
	}
}
