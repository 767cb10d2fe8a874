/*
 * Holds the settings of one card application as private fields behind getters and setters, with no
 * checks or logic between them. Each field starts at Java's default, null for strings and 0 for
 * numbers, until a setter runs, and a getter returns the last value stored. Callers that fill an
 * instance field by field therefore decide alone which values are valid.
 */
package com.landicorp.emv;

/**
 * Parameters of one application (AID), kept in params/aidN.prop by EmvProviderImpl.
 */
public class EmvAidParam {
	/**
	 * AID and version are kept as strings exactly as passed; no length or format is enforced here.
	 */
	private String AID;
	private int selFlag;
	private String version;
	/**
	 * The three terminal action codes are separate strings, and the middle one is read and written
	 * only as getTacDefualt and setTacDefualt, so callers must use that spelling.
	 */
	private String tacDenial;
	private String tacDefualt;
	private String tacOnline;
	/**
	 * Limits and thresholds use long, so amounts beyond the int range are kept without overflow;
	 * the percentages beside them are plain ints and any int is accepted.
	 */
	private long floorLimit;
	private long threshold;
	private int maxTargetPer;
	private int targetPer;
	private String dDOL;
	private String tDOL;
	private int onlinePin;
	private int ECTTLFlg;
	private long ECTTLVal;
	private long rdClssFLmt;
	private long rdClssTxnLmt;
	private long rdCVMLmt;

	public String getAID() {
		return AID;
	}

	public void setAID(String AID) {
		this.AID = AID;
	}

	public int getSelFlag() {
		return selFlag;
	}

	public void setSelFlag(int selFlag) {
		this.selFlag = selFlag;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTacDenial() {
		return tacDenial;
	}

	public void setTacDenial(String tacDenial) {
		this.tacDenial = tacDenial;
	}

	public String getTacDefualt() {
		return tacDefualt;
	}

	public void setTacDefualt(String tacDefualt) {
		this.tacDefualt = tacDefualt;
	}

	public String getTacOnline() {
		return tacOnline;
	}

	public void setTacOnline(String tacOnline) {
		this.tacOnline = tacOnline;
	}

	public long getFloorLimit() {
		return floorLimit;
	}

	public void setFloorLimit(long floorLimit) {
		this.floorLimit = floorLimit;
	}

	public long getThreshold() {
		return threshold;
	}

	public void setThreshold(long threshold) {
		this.threshold = threshold;
	}

	public int getMaxTargetPer() {
		return maxTargetPer;
	}

	public void setMaxTargetPer(int maxTargetPer) {
		this.maxTargetPer = maxTargetPer;
	}

	public int getTargetPer() {
		return targetPer;
	}

	public void setTargetPer(int targetPer) {
		this.targetPer = targetPer;
	}

	public String getdDOL() {
		return dDOL;
	}

	public void setdDOL(String dDOL) {
		this.dDOL = dDOL;
	}

	public String gettDOL() {
		return tDOL;
	}

	public int getOnlinePin() {
		return onlinePin;
	}

	public void setOnlinePin(int onlinePin) {
		this.onlinePin = onlinePin;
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

	public long getRdClssFLmt() {
		return rdClssFLmt;
	}

	public void setRdClssFLmt(long rdClssFLmt) {
		this.rdClssFLmt = rdClssFLmt;
	}

	public long getRdClssTxnLmt() {
		return rdClssTxnLmt;
	}

	public void setRdClssTxnLmt(long rdClssTxnLmt) {
		this.rdClssTxnLmt = rdClssTxnLmt;
	}

	public long getRdCVMLmt() {
		return rdCVMLmt;
	}

	public void setRdCVMLmt(long rdCVMLmt) {
		this.rdCVMLmt = rdCVMLmt;
	}
}
