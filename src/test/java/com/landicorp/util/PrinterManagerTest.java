/*
 * Checks that getPrinterStatus maps codes 0, 0xF0 and 0xEE to their own status texts.
 */
package com.landicorp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {
	@Test
	public void getPrinterStatusNamesKnownCodesAndUnknownOnes() {
		assertEquals("正常状态，无错误", PrinterManager.getPrinterStatus(0));
		assertEquals("缺纸，不能打印", PrinterManager.getPrinterStatus(0xF0));
		assertEquals("卡纸", PrinterManager.getPrinterStatus(0xEE));
		// -1, which has no text of its own, gets the fallback text.
		assertEquals("未知异常", PrinterManager.getPrinterStatus(-1));
	}
}
