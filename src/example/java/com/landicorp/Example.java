/*
 * Runs under Robolectric with the application context, sets up the basic, settings, pin pad, EMV
 * and signature helpers, then prints what they return. It prints the terminal's serial, model and
 * certification, a setting written and read back, the result of loading one main key, a four-byte
 * conversion and a printer status.
 */
package com.landicorp;

import android.content.Context;

import com.landicorp.entity.BasicInfo;
import com.landicorp.entity.KeyInfo;
import com.landicorp.impl.BasicProviderImpl;
import com.landicorp.impl.EmvProviderImpl;
import com.landicorp.impl.PinPadProviderImpl;
import com.landicorp.util.DataUtil;
import com.landicorp.util.PrinterManager;
import com.landicorp.util.SignBitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the providers as the app does and prints what a few jobs return. Run with
 * {@code mvn -B test -Dtest=Example}; it is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		Context ctx = RuntimeEnvironment.getApplication();
		BasicProviderImpl.initial(ctx);
		DataUtil.initSP(ctx);
		PinPadProviderImpl.loginDevice(ctx);
		PinPadProviderImpl.initPinpad();
		EmvProviderImpl.setmContext(ctx);
		SignBitmapUtil.initImagePath(ctx);

		BasicInfo info = BasicProviderImpl.getBasicInfo();
		System.out.println("terminal: sn " + info.getSn() + ", model " + info.getModel()
				+ ", certification " + info.getCertification());

		DataUtil.setValue("termId", "12345678");
		System.out.println("setting termId: " + DataUtil.getValue("termId"));

		// A main key (type 1) at main key index 1; no work key index or check value is set, so
		// those stay 0 and null.
		KeyInfo mainKey = new KeyInfo();
		mainKey.setKeyType(1);
		mainKey.setmKeyIndex(1);
		mainKey.setKeyData(PinPadProviderImpl.ascii2Bcd("0123456789ABCDEF"));
		System.out.println("load main key: " + PinPadProviderImpl.loadKey(mainKey));

		// intToByte4 turns the int into a byte array and bcd2Ascii turns that array back into text
		// for printing.
		System.out.println("4 bytes of 0x12345678: "
				+ PinPadProviderImpl.bcd2Ascii(EmvProviderImpl.intToByte4(0x12345678)));
		System.out.println("printer status 0xF0: " + PrinterManager.getPrinterStatus(0xF0));
	}
}
