package com.landicorp.util;

import com.landicorp.android.finance.transaction.util.TLVData;
import com.landicorp.android.finance.transaction.util.TLVDataList;
import com.landicorp.impl.EmvProviderImpl;

/**
 * Builds TLV strings from the EMV kernel's tag values for the different message fields.
 */
public class MakeField55 {
	/**
	 * Each tag is added only when the kernel returns a non-null, non-empty value. An absent tag is
	 * left out rather than sent with zero length, and tags are added in the sequence written here.
	 */
	public static String getField55() {
		TLVDataList tLVDataList = new TLVDataList();
		byte[] cryptData = EmvProviderImpl.getTlv(0x9F26);
		if (cryptData != null && cryptData.length != 0) {
			// The tag string given to fromData must name the same tag that was read, so 0x9F26 is
			// written as "9f26".
			tLVDataList.addTLV(TLVData.fromData("9f26", cryptData));
		}

		byte[] cid = EmvProviderImpl.getTlv(0x9F27);
		if (cid != null && cid.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f27", cid));
		}

		byte[] IAD = EmvProviderImpl.getTlv(0x9F10);
		if (IAD != null && IAD.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f10", IAD));
		}

		byte[] unpredictNumber = EmvProviderImpl.getTlv(0x9F37);
		if (unpredictNumber != null && unpredictNumber.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f37", unpredictNumber));
		}

		byte[] applicationAtc = EmvProviderImpl
				.getTlv(0x9F36);
		if (applicationAtc != null && applicationAtc.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f36", applicationAtc));
		}

		byte[] tsi = EmvProviderImpl.getTlv(0x95);
		if (tsi != null && tsi.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("95", tsi));
		}

		byte[] level3dateTime = EmvProviderImpl.getTlv(0x9A);
		if (level3dateTime != null && level3dateTime.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9a", level3dateTime));
		}

		// Tag 9C is added without reading the kernel, and it sits between 9A and 9F02.
		setField9c(tLVDataList);

		byte[] amount = EmvProviderImpl
				.getTlv(0x9F02);
		if (amount != null && amount.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f02", amount));
		}

		byte[] currencyCode = EmvProviderImpl.getTlv(0x5F2A);
		if (currencyCode != null && currencyCode.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("5f2a", currencyCode));
		}

		byte[] applicationInterChangeProfile = EmvProviderImpl
				.getTlv(0x82);
		if (applicationInterChangeProfile != null
				&& applicationInterChangeProfile.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("82",
					applicationInterChangeProfile));
		}

		byte[] terminalCountryCode = EmvProviderImpl
				.getTlv(0x9F1A);
		if (terminalCountryCode != null && terminalCountryCode.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f1a", terminalCountryCode));
		}

		byte[] addAmount = EmvProviderImpl
				.getTlv(0x9F03);
		if (addAmount != null && addAmount.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f03", addAmount));
		}

		byte[] tml_Cap = EmvProviderImpl.getTlv(0x9F33);
		if (tml_Cap != null && tml_Cap.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f33", tml_Cap));
		}
		
		byte[] ecBalanceLimit = EmvProviderImpl.getTlv(0x9F74);
		if(ecBalanceLimit != null && ecBalanceLimit.length != 0 ){
			tLVDataList.addTLV(TLVData.fromData("9f74", ecBalanceLimit));
		}
		
		byte[] vlpTransactionLimit = EmvProviderImpl.getTlv(0x9F34);
		if(vlpTransactionLimit != null && vlpTransactionLimit.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f34", vlpTransactionLimit));
		}
		
		byte[] vlp_Transaction_Cum_Limit = EmvProviderImpl.getTlv(0x9F35);
		if(vlp_Transaction_Cum_Limit != null && vlp_Transaction_Cum_Limit.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f35", vlp_Transaction_Cum_Limit));
		}
		
		byte[] transactionSequenceCounter = EmvProviderImpl.getTlv(0x9F1E);
		if(transactionSequenceCounter != null && transactionSequenceCounter.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f1e", transactionSequenceCounter));
		}
		
		byte[] terminalCapabilities = EmvProviderImpl.getTlv(0x84);
		if(terminalCapabilities != null && terminalCapabilities.length != 0){
			tLVDataList.addTLV(TLVData.fromData("84", terminalCapabilities));
		}

		byte[] appVersion = EmvProviderImpl.getTlv(0x9F09);
		if (appVersion != null && appVersion.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f09", appVersion));
		}

		byte[] preprocessing = EmvProviderImpl.getTlv(0x9f41);
		if (preprocessing != null && preprocessing.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f41", preprocessing));
		}

		byte[] term_safe_fac_id = EmvProviderImpl.getTlv(0x9F63);
		if (term_safe_fac_id != null && term_safe_fac_id.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f63", term_safe_fac_id));
		}
        
		// Never empty, because 9C is always present even when the kernel returns nothing else.
		return tLVDataList.toString();
	}

	public static void setField9c(TLVDataList tLVDataList) {
		// Always one zero byte, whatever the transaction.
		byte[] typedata = ByteUtils.hexString2ByteArray("00");
		tLVDataList.addTLV(TLVData.fromData("9c", typedata));
	}

	/**
	 * Each tag here is optional too; a tag that comes back null or empty is skipped, so the result
	 * can be an empty list.
	 */
	public static String getReverseField() {
		TLVDataList tLVDataList = new TLVDataList();
		byte[] transDate = EmvProviderImpl.getTlv(0x95);
		if (transDate != null && transDate.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("95", transDate));
		}

		byte[] unpredictNumber = EmvProviderImpl.getTlv(0x9F1E);
		if (unpredictNumber != null && unpredictNumber.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f1e", unpredictNumber));
		}

		byte[] ATC = EmvProviderImpl.getTlv(0x9F36);
		if (ATC != null && ATC.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f36", ATC));
		}

		byte[] IAD = EmvProviderImpl.getTlv(0x9F10);
		if (IAD != null && IAD.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f10", IAD));
		}

		byte[] TVR = EmvProviderImpl.getTlv(0xDF31);
		if (TVR != null && TVR.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("df31", TVR));
		}

		return tLVDataList.toString();
	}

	/**
	 * The first eleven tags match getTX64Value, in the same order; this method adds 50, 84, 9B and
	 * 9F12 after them. A change to the shared part has to be made in both methods.
	 */
	public static String getTCUpdateValue() {
		TLVDataList tLVDataList = new TLVDataList();

		byte[] tml_Cap = EmvProviderImpl.getTlv(0x9F33);
		if (tml_Cap != null && tml_Cap.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f33", tml_Cap));
		}

		byte[] unpredictNumber = EmvProviderImpl.getTlv(0x9F37);
		if (unpredictNumber != null && unpredictNumber.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f37", unpredictNumber));
		}

		byte[] PreTransfServiceNum = EmvProviderImpl
				.getTlv(0x9F1E);
		if (PreTransfServiceNum != null && PreTransfServiceNum.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f1e", PreTransfServiceNum));
		}
		byte[] TSI = EmvProviderImpl.getTlv(0x95);
		if (TSI != null && TSI.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("95", TSI));
		}

		byte[] apprCryptData = EmvProviderImpl.getTlv(0x9F26);
		if (apprCryptData != null && apprCryptData.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f26", apprCryptData));
		}

		byte[] termCapabilities = EmvProviderImpl.getTlv(0x9F10);
		if (termCapabilities != null && termCapabilities.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f10", termCapabilities));
		}

		byte[] termID = EmvProviderImpl.getTlv(0x9F36);
		if (termID != null && termID.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f36", termID));
		}
		
		byte[] AIP = EmvProviderImpl.getTlv(0x82);
		if(AIP != null && AIP.length != 0){
			tLVDataList.addTLV(TLVData.fromData("82", AIP));
		}
		
		byte[] tml_Country_Code = EmvProviderImpl.getTlv(0x9F1A);
		if(tml_Country_Code != null && tml_Country_Code.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f1a", tml_Country_Code));
		}
		byte[] EmvAIDList = EmvProviderImpl.getTlv(0xDF31);
		if(EmvAIDList != null && EmvAIDList.length != 0){
			tLVDataList.addTLV(TLVData.fromData("df31", EmvAIDList));
		}
		
		byte[] level3DateTime = EmvProviderImpl.getTlv(0x9A);
		if(level3DateTime != null && level3DateTime.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9a", level3DateTime));
		}
		
		// This and the following three tags are the only ones not in getTX64Value.
		byte[] traceCurrency = EmvProviderImpl.getTlv(0x50);
		if(traceCurrency != null && traceCurrency.length != 0){
			tLVDataList.addTLV(TLVData.fromData("50", traceCurrency));
		}
		
		byte[] DF = EmvProviderImpl.getTlv(0x84);
		if(DF != null && DF.length != 0){
			tLVDataList.addTLV(TLVData.fromData("84", DF));
		}
		
		byte[] transStatus = EmvProviderImpl.getTlv(0x9B);
		if(transStatus != null && transStatus.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9b", transStatus));
		}
		
		byte[] trminialType = EmvProviderImpl.getTlv(0x9F12);
		if(trminialType != null && trminialType.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f12", trminialType));
		}
		return tLVDataList.toString();

	}
	
	
	/**
	 * Same tags and order as the first eleven of getTCUpdateValue, from 9F33 through 9A.
	 */
	public static String getTX64Value(){
		TLVDataList tLVDataList = new TLVDataList();

		byte[] tml_Cap = EmvProviderImpl.getTlv(0x9F33);
		if (tml_Cap != null && tml_Cap.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f33", tml_Cap));
		}

		byte[] unpredictNumber = EmvProviderImpl.getTlv(0x9F37);
		if (unpredictNumber != null && unpredictNumber.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f37", unpredictNumber));
		}

		byte[] PreTransfServiceNum = EmvProviderImpl
				.getTlv(0x9F1E);
		if (PreTransfServiceNum != null && PreTransfServiceNum.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f1e", PreTransfServiceNum));
		}
		byte[] TSI = EmvProviderImpl.getTlv(0x95);
		if (TSI != null && TSI.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("95", TSI));
		}

		byte[] apprCryptData = EmvProviderImpl.getTlv(0x9F26);
		if (apprCryptData != null && apprCryptData.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f26", apprCryptData));
		}

		byte[] termCapabilities = EmvProviderImpl.getTlv(0x9F10);
		if (termCapabilities != null && termCapabilities.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f10", termCapabilities));
		}

		byte[] termID = EmvProviderImpl.getTlv(0x9F36);
		if (termID != null && termID.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f36", termID));
		}
		
		byte[] AIP = EmvProviderImpl.getTlv(0x82);
		if(AIP != null && AIP.length != 0){
			tLVDataList.addTLV(TLVData.fromData("82", AIP));
		}
		
		byte[] tml_Country_Code = EmvProviderImpl.getTlv(0x9F1A);
		if(tml_Country_Code != null && tml_Country_Code.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f1a", tml_Country_Code));
		}
		byte[] EmvAIDList = EmvProviderImpl.getTlv(0xDF31);
		if(EmvAIDList != null && EmvAIDList.length != 0){
			tLVDataList.addTLV(TLVData.fromData("df31", EmvAIDList));
		}
		
		byte[] level3DateTime = EmvProviderImpl.getTlv(0x9A);
		if(level3DateTime != null && level3DateTime.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9a", level3DateTime));
		}
				
		return tLVDataList.toString();
	}
}
