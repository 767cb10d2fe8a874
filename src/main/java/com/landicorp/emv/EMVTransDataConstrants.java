/*
 * Holds the data for one EMV card transaction and builds it from an Android Bundle whose keys are
 * the string constants declared here. initEMVTransData reads each key once, trims the serial and
 * date strings, converts the text fields through ByteUtils and stores the results through the
 * setters, after which callers read them back through the getters. The int constants give the
 * values expected under the procType and channelType keys.
 */
package com.landicorp.emv;

import android.os.Bundle;

import com.landicorp.util.ByteUtils;

/**
 * 
 * 交易信息
 */
public class EMVTransDataConstrants {

	/**
	 * 交易数据固定Key
	 */
	public static final String PROCTYPE = "procType";// 流程类型
	/**
	 * Values for the procType key; the class stores whatever int it is given and does not check it
	 * against these.
	 */
	public static final int ENTIRE_PROC = 0;// 整体流程
	public static final int EASY_PROC = 1;// 简单流程
	public static final int QUICK_PASS = 2;// 快速流程
	public static final String SEQNO = "posSer";// 交易序号
	public static final String TRANSAMT = "transAmt";// 交易金额
	public static final String CASHBACKAMT = "cashbackAmt";// 返现金额
	public static final String TRANSDATE = "transDate";// 交易日期
	public static final String TRANSTIME = "transTime";// 交易时间
	public static final String MERNAME = "merName";// 商户名称
	public static final String MERID = "merId";// 商户标识
	public static final String TERMID = "termId";// 终端标识
	public static final String B9C = "9C";// 交易类型
	public static final String ISSUPPORTEC = "isSupportEC";// 输入获得
	public static final String CHANNELTYPE = "channelType";// 交易通道类型
	/**
	 * Values for the channelType key, which initEMVTransData copies into channelType without
	 * checking.
	 */
	public static final int CONTACT = 0;// 接触式IC卡交易
	public static final int CONTACTLESS = 1;// 非接IC卡交易
	public static final String MKEYIDX = "MKeyIdx";
	/**
	 * 流程类型
	 */
	private int procType;// 流程类型
	/**
	 * transAmt, cashbackAmt, transDate, transTime 都以BCD进行存储
	 */
	private byte[] posSer;// 流水号
	private byte[] transAmt;// 交易金额
	private byte[] cashbackAmt;// 返现金额
	private byte[] transDate;// 交易日期
	private byte[] transTime;// 交易时间
	private byte[] merName;// 商户名称
	private byte[] merId;// 商户标识
	private byte[] termId;// 终端标识
	private byte TransType;// 交易类型
	private byte isSupportEC;// 输入获得
	private int channelType;// 交易通道类型
	private int MKeyIdx;
	{
		// These preset buffers last only until a setter runs, because each setter stores the
		// caller's array reference in their place; after initEMVTransData the lengths are whatever
		// ByteUtils returned, not these sizes.
		posSer = new byte[4];
		transAmt = new byte[6];
		cashbackAmt = new byte[6];
		transDate = new byte[3];
		transTime = new byte[3];
		merName = new byte[60];
		merId = new byte[60];
		termId = new byte[60];
	}

	public int getMKeyIdx() {
		return MKeyIdx;
	}

	public void setMKeyIdx(int mKeyIdx) {
		MKeyIdx = mKeyIdx;
	}

	public int getProcType() {
		return procType;
	}

	public void setProcType(int procType) {
		this.procType = procType;
	}

	/**
	 * The byte-array getters return the stored array itself, so a caller who writes into it
	 * changes this object.
	 */
	public byte[] getPosSer() {
		return posSer;
	}

	public void setPosSer(byte[] posSer) {
		this.posSer = posSer;
	}

	public byte[] getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(byte[] transAmt) {
		this.transAmt = transAmt;
	}

	public byte[] getCashbackAmt() {
		return cashbackAmt;
	}

	public void setCashbackAmt(byte[] cashbackAmt) {
		this.cashbackAmt = cashbackAmt;
	}

	public byte[] getTransDate() {
		return transDate;
	}

	public void setTransDate(byte[] transDate) {
		this.transDate = transDate;
	}

	public byte[] getTransTime() {
		return transTime;
	}

	public void setTransTime(byte[] transTime) {
		this.transTime = transTime;
	}

	public byte[] getMerName() {
		return merName;
	}

	public void setMerName(byte[] merName) {
		this.merName = merName;
	}

	public byte[] getMerId() {
		return merId;
	}

	public void setMerId(byte[] merId) {
		this.merId = merId;
	}

	public byte[] getTermId() {
		return termId;
	}

	public void setTermId(byte[] termId) {
		this.termId = termId;
	}

	public byte getTransType() {
		return TransType;
	}

	public void setTransType(byte transType) {
		TransType = transType;
	}

	public byte getIsSupportEC() {
		return isSupportEC;
	}

	public void setIsSupportEC(byte isSupportEC) {
		this.isSupportEC = isSupportEC;
	}

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	/**
	 * 根据Bundle中的交易数据构造交易信息
	 */
	public static EMVTransDataConstrants initEMVTransData(Bundle data) {
		EMVTransDataConstrants dataEMV = new EMVTransDataConstrants();
		dataEMV.setProcType(data.getInt(PROCTYPE));
		String posSer = data.getString(SEQNO);
		// Keeps only the first four characters, e.g. "123456" becomes "1234". A missing SEQNO key
		// gives null here and length() throws NullPointerException, so the Bundle must carry every
		// string key read below.
		if (posSer.length() > 4) {
			posSer = posSer.substring(0, 4);
		}
		dataEMV.setPosSer(ByteUtils.getBytes(posSer));
		dataEMV.setTransAmt(ByteUtils.toBCDDataBytes(data
				.getString(TRANSAMT)));
		dataEMV.setCashbackAmt(ByteUtils.toBCDDataBytes(data
				.getString(CASHBACKAMT)));
		String date = data.getString(TRANSDATE);
		// Drops the first two characters, so an eight-digit date keeps its last six digits; a
		// value of two characters or fewer passes through unchanged.
		if (date.length() > 2) {
			date = date.substring(2, date.length());
		}
		dataEMV.setTransDate(ByteUtils.toBCDDataBytes(date));
		dataEMV.setTransTime(ByteUtils.toBCDDataBytes(data
				.getString(TRANSTIME)));
		dataEMV.setMerName(ByteUtils.getBytes(data.getString(MERNAME)));
		dataEMV.setMerId(ByteUtils.getBytes(data.getString(MERID)));
		dataEMV.setTermId(ByteUtils.getBytes(data.getString(TERMID)));
		// getByte returns 0 when B9C is absent, whereas a missing string key makes the conversions
		// fail.
		dataEMV.setTransType(data.getByte(B9C));
		// The boolean becomes the character '1' or '0' before conversion; an absent ISSUPPORTEC
		// key reads as false and so maps to '0'.
		dataEMV.setIsSupportEC(ByteUtils.hexChar2Byte(data
				.getBoolean(ISSUPPORTEC) ? '1' : '0'));
		int channelType = data.getInt(CHANNELTYPE);

		dataEMV.setChannelType(channelType);
		dataEMV.setMKeyIdx(data.getInt(MKEYIDX));
		return dataEMV;
	}

}
