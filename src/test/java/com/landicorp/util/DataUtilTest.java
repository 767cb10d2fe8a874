/*
 * Checks DataUtil's key-value store: a second write replaces the first, and a key never written
 * reads as the empty string.
 */
package com.landicorp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataUtilTest {
	@Test
	public void keepsValuesAndReadsAMissingKeyAsEmpty() {
		// initSP is given the test application before any value is set or read.
		DataUtil.initSP(RuntimeEnvironment.getApplication());
		DataUtil.setValue("merId", "123456789012345");
		DataUtil.setValue("merId", "987654321098765");
		assertEquals("987654321098765", DataUtil.getValue("merId"));
		assertEquals("", DataUtil.getValue("noSuchKey"));
	}
}
