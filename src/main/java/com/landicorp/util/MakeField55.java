/*
 * Assembles EMV TLV strings from kernel data. Each method builds a fresh TLVDataList, reads fixed
 * tags through EmvProviderImpl.getTlv and returns the list's toString. A tag is added only when
 * getTlv returns a non-null, non-empty array, so a missing tag is dropped rather than sent empty,
 * and the order of the add calls is the order of the output. No state is kept between calls, so
 * each result reflects the kernel data at the moment of the call.
 */
package com.landicorp.util;

import com.landicorp.android.finance.transaction.util.TLVData;
import com.landicorp.android.finance.transaction.util.TLVDataList;
import com.landicorp.impl.EmvProviderImpl;

public class MakeField55 {
	/**
	 * Builds the field-55 set of up to 22 tags: 21 read from the kernel plus 9C, which setField9c
	 * always adds. For example, if the kernel holds neither 9F74 nor 9F63, the result carries the
	 * other 20 tags in the listed order.
	 */
	public static String getField55() {
		TLVDataList tLVDataList = new TLVDataList();
		// The null-and-length test covers both a missing value and an empty one; in either case
		// the tag is left out.
		byte[] cryptData = EmvProviderImpl.getTlv(0x9F26);
		if (cryptData != null && cryptData.length != 0) {
			// The tag string given to TLVData.fromData is the lowercase hex spelling of the int
			// passed to getTlv, so the two must be changed together.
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

		// getTlv takes the tag as an int, so two-byte tags such as 0x9F36 and one-byte tags such
		// as 0x95 are passed the same way.
		byte[] applicationAtc = EmvProviderImpl
				.getTlv(0x9F36);
		if (applicationAtc != null && applicationAtc.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f36", applicationAtc));
		}

		byte[] tvr = EmvProviderImpl.getTlv(0x95);
		if (tvr != null && tvr.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("95", tvr));
		}

		byte[] level3dateTime = EmvProviderImpl.getTlv(0x9A);
		if (level3dateTime != null && level3dateTime.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9a", level3dateTime));
		}

		// 9C goes in here, between 9A and 9F02, so its place in the output is fixed by where this
		// call sits, not by the kernel.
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
		
		// Like every tag above, each of the following tags is optional; when getTlv yields nothing
		// for one, the string is simply shorter.
		byte[] ecBalanceLimit = EmvProviderImpl.getTlv(0x9F74);
		if(ecBalanceLimit != null && ecBalanceLimit.length != 0 ){
			tLVDataList.addTLV(TLVData.fromData("9f74", ecBalanceLimit));
		}
		
		byte[] cvmResults = EmvProviderImpl.getTlv(0x9F34);
		if(cvmResults != null && cvmResults.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f34", cvmResults));
		}
		
		byte[] terminalType = EmvProviderImpl.getTlv(0x9F35);
		if(terminalType != null && terminalType.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f35", terminalType));
		}
		
		byte[] ifdSerialNumber = EmvProviderImpl.getTlv(0x9F1E);
		if(ifdSerialNumber != null && ifdSerialNumber.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f1e", ifdSerialNumber));
		}
		
		byte[] dedicatedFileName = EmvProviderImpl.getTlv(0x84);
		if(dedicatedFileName != null && dedicatedFileName.length != 0){
			tLVDataList.addTLV(TLVData.fromData("84", dedicatedFileName));
		}

		byte[] appVersion = EmvProviderImpl.getTlv(0x9F09);
		if (appVersion != null && appVersion.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f09", appVersion));
		}

		// 0x9f41 is the same int as 0x9F41, since Java hex literals ignore letter case.
		byte[] transSequenceCounter = EmvProviderImpl.getTlv(0x9f41);
		if (transSequenceCounter != null && transSequenceCounter.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f41", transSequenceCounter));
		}

		byte[] term_safe_fac_id = EmvProviderImpl.getTlv(0x9F63);
		if (term_safe_fac_id != null && term_safe_fac_id.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f63", term_safe_fac_id));
		}
        
		// Even when every getTlv call yields nothing, the list still holds 9C, so this result is
		// never empty.
		return tLVDataList.toString();
	}

	/**
	 * Appends 9C with the single value decoded from hex "00" without reading the kernel;
	 * getField55 is the only caller shown.
	 */
	public static void setField9c(TLVDataList tLVDataList) {
		byte[] typedata = ByteUtils.hexString2ByteArray("00");
		tLVDataList.addTLV(TLVData.fromData("9c", typedata));
	}

	/**
	 * Builds a five-tag set (95, 9F1E, 9F36, 9F10, DF31) in which every tag is optional, so the
	 * list may end up empty; unlike getField55, it adds no fixed tag.
	 */
	public static String getReverseField() {
		TLVDataList tLVDataList = new TLVDataList();
		byte[] tvr = EmvProviderImpl.getTlv(0x95);
		if (tvr != null && tvr.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("95", tvr));
		}

		byte[] ifdSerialNumber = EmvProviderImpl.getTlv(0x9F1E);
		if (ifdSerialNumber != null && ifdSerialNumber.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f1e", ifdSerialNumber));
		}

		byte[] ATC = EmvProviderImpl.getTlv(0x9F36);
		if (ATC != null && ATC.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f36", ATC));
		}

		byte[] IAD = EmvProviderImpl.getTlv(0x9F10);
		if (IAD != null && IAD.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f10", IAD));
		}

		byte[] scriptResult = EmvProviderImpl.getTlv(0xDF31);
		if (scriptResult != null && scriptResult.length != 0) {
			// DF31 comes last here, while getTCUpdateValue and getTX64Value place it between 9F1A
			// and 9A, so a change of order in one builder does not carry over to the others.
			tLVDataList.addTLV(TLVData.fromData("df31", scriptResult));
		}

		return tLVDataList.toString();
	}

	/**
	 * Builds a set of up to 15 tags whose first 11, in the same order, are exactly those of
	 * getTX64Value; after 9A it adds 50, 84, 9B and 9F12. With every tag present, both outputs
	 * share the same 11 leading entries and this one carries four more.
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

		byte[] ifdSerialNumber = EmvProviderImpl
				.getTlv(0x9F1E);
		if (ifdSerialNumber != null && ifdSerialNumber.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f1e", ifdSerialNumber));
		}
		byte[] TVR = EmvProviderImpl.getTlv(0x95);
		if (TVR != null && TVR.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("95", TVR));
		}

		byte[] apprCryptData = EmvProviderImpl.getTlv(0x9F26);
		if (apprCryptData != null && apprCryptData.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f26", apprCryptData));
		}

		byte[] IAD = EmvProviderImpl.getTlv(0x9F10);
		if (IAD != null && IAD.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f10", IAD));
		}

		byte[] ATC = EmvProviderImpl.getTlv(0x9F36);
		if (ATC != null && ATC.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f36", ATC));
		}
		
		byte[] AIP = EmvProviderImpl.getTlv(0x82);
		if(AIP != null && AIP.length != 0){
			tLVDataList.addTLV(TLVData.fromData("82", AIP));
		}
		
		byte[] tml_Country_Code = EmvProviderImpl.getTlv(0x9F1A);
		if(tml_Country_Code != null && tml_Country_Code.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f1a", tml_Country_Code));
		}
		byte[] scriptResult = EmvProviderImpl.getTlv(0xDF31);
		if(scriptResult != null && scriptResult.length != 0){
			tLVDataList.addTLV(TLVData.fromData("df31", scriptResult));
		}
		
		byte[] level3DateTime = EmvProviderImpl.getTlv(0x9A);
		if(level3DateTime != null && level3DateTime.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9a", level3DateTime));
		}
		
		// The four tags from here on are the only difference between this result and
		// getTX64Value's.
		byte[] appLabel = EmvProviderImpl.getTlv(0x50);
		if(appLabel != null && appLabel.length != 0){
			tLVDataList.addTLV(TLVData.fromData("50", appLabel));
		}
		
		byte[] dedicatedFileName = EmvProviderImpl.getTlv(0x84);
		if(dedicatedFileName != null && dedicatedFileName.length != 0){
			tLVDataList.addTLV(TLVData.fromData("84", dedicatedFileName));
		}
		
		byte[] TSI = EmvProviderImpl.getTlv(0x9B);
		if(TSI != null && TSI.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9b", TSI));
		}
		
		byte[] appPreferredName = EmvProviderImpl.getTlv(0x9F12);
		if(appPreferredName != null && appPreferredName.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f12", appPreferredName));
		}
		return tLVDataList.toString();

	}
	
	
	/**
	 * Builds the 11-tag set that getTCUpdateValue also starts with; each tag is optional, so
	 * anywhere from zero to 11 entries appear.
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

		byte[] ifdSerialNumber = EmvProviderImpl
				.getTlv(0x9F1E);
		if (ifdSerialNumber != null && ifdSerialNumber.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f1e", ifdSerialNumber));
		}
		byte[] TVR = EmvProviderImpl.getTlv(0x95);
		if (TVR != null && TVR.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("95", TVR));
		}

		byte[] apprCryptData = EmvProviderImpl.getTlv(0x9F26);
		if (apprCryptData != null && apprCryptData.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f26", apprCryptData));
		}

		byte[] IAD = EmvProviderImpl.getTlv(0x9F10);
		if (IAD != null && IAD.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f10", IAD));
		}

		byte[] ATC = EmvProviderImpl.getTlv(0x9F36);
		if (ATC != null && ATC.length != 0) {
			tLVDataList.addTLV(TLVData.fromData("9f36", ATC));
		}
		
		byte[] AIP = EmvProviderImpl.getTlv(0x82);
		if(AIP != null && AIP.length != 0){
			tLVDataList.addTLV(TLVData.fromData("82", AIP));
		}
		
		byte[] tml_Country_Code = EmvProviderImpl.getTlv(0x9F1A);
		if(tml_Country_Code != null && tml_Country_Code.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9f1a", tml_Country_Code));
		}
		byte[] scriptResult = EmvProviderImpl.getTlv(0xDF31);
		if(scriptResult != null && scriptResult.length != 0){
			tLVDataList.addTLV(TLVData.fromData("df31", scriptResult));
		}
		
		byte[] level3DateTime = EmvProviderImpl.getTlv(0x9A);
		if(level3DateTime != null && level3DateTime.length != 0){
			tLVDataList.addTLV(TLVData.fromData("9a", level3DateTime));
		}
				
		// Returned without 9C, which only getField55 adds, through setField9c.
		return tLVDataList.toString();
	}
}
