// Stand-in for the terminal SDK's EMV kernel data: the terminal's risk management data, in binary blacklist flag(1) accumulated amount(6).
package com.landicorp.android.eptapi.emv.process.data;

public class TerminalRiskManageData {
	private byte[] accumulaAmt = new byte[0];
	private byte ifBlack;
	private final byte[] RFU = new byte[4];
	private byte forcedOnline;
	private byte forcedTransPercentageCheck;
	private byte floorLimitChecking;
	private byte randomTransPerc;
	private int[] percentageTarget;
	private int[] percentageMaxTarget;
	private int[] floorLimit;
	private int[] threshold;

	public void setAccumulaAmt(byte[] accumulaAmt) {
		this.accumulaAmt = accumulaAmt;
	}

	public byte[] getAccumulaAmt() {
		return accumulaAmt;
	}

	public void setIfBlack(byte ifBlack) {
		this.ifBlack = ifBlack;
	}

	public byte getIfBlack() {
		return ifBlack;
	}

	public byte[] getRFU() {
		return RFU;
	}

	public void setForcedOnline(byte forcedOnline) {
		this.forcedOnline = forcedOnline;
	}

	public void setForcedTransPercentageCheck(byte forcedTransPercentageCheck) {
		this.forcedTransPercentageCheck = forcedTransPercentageCheck;
	}

	public void setFloorLimitChecking(byte floorLimitChecking) {
		this.floorLimitChecking = floorLimitChecking;
	}

	public void setRandomTransPerc(byte randomTransPerc) {
		this.randomTransPerc = randomTransPerc;
	}

	public void setPercentageTarget(int[] percentageTarget) {
		this.percentageTarget = percentageTarget;
	}

	public void setPercentageMaxTarget(int[] percentageMaxTarget) {
		this.percentageMaxTarget = percentageMaxTarget;
	}

	public void setFloorLimit(int[] floorLimit) {
		this.floorLimit = floorLimit;
	}

	public void setThreshold(int[] threshold) {
		this.threshold = threshold;
	}

	/**
	 * This stub's binary form holds only the blacklist flag and a right-aligned 6-byte amount; the
	 * forced-online, percentage and floor-limit fields set above are not written into it.
	 */
	public byte[] toBinary() {
		byte[] out = new byte[7];
		out[0] = ifBlack;
		GPOParameter.put(out, 1, 6, accumulaAmt);
		return out;
	}
}
