/*
 * Exercises PropConfiguration in the Robolectric files directory. Values set on a WRITE instance
 * and saved are read back by a fresh READ instance, and a key that is not there reads null.
 * saveAsFile writes edits to a second file and leaves the first unchanged, and clear followed by
 * saveFile empties the file.
 */
package com.landicorp.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropConfigurationTest {
	/**
	 * The mode passed as the constructor's last argument.
	 */
	private static final int READ = 1, WRITE = 2;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void writeSaveReadSaveAsAndClear() {
		PropConfiguration w = new PropConfiguration(ctx, "/emv/", "term.prop", WRITE);
		w.setValue("TermId", "T0000001");
		w.setValue("MerId", "M01");
		w.saveFile("terminal");
		PropConfiguration r = new PropConfiguration(ctx, "/emv/", "term.prop", READ);
		assertEquals("T0000001", r.getValue("TermId"));
		assertNull(r.getValue("NoSuchKey"));

		r.setValue("TermId", "T0000002");
		// saveAsFile takes a full path, while the constructor takes the directory under
		// getFilesDir and the file name separately.
		r.saveAsFile(ctx.getFilesDir() + "/emv/copy.prop", "copy");
		PropConfiguration copy = new PropConfiguration(ctx, "/emv/", "copy.prop", READ);
		assertEquals("T0000002|M01", copy.getValue("TermId") + "|" + copy.getValue("MerId"));
		assertEquals("T0000001", new PropConfiguration(ctx, "/emv/", "term.prop", READ).getValue("TermId"));

		r.clear();
		r.saveFile("cleared");
		assertNull(new PropConfiguration(ctx, "/emv/", "term.prop", READ).getValue("MerId"));
	}

	@Test
	public void aDirectoryThatCannotBeMadeLeavesItEmpty() {
		// mkdir makes one level only
		assertNull(new PropConfiguration(ctx, "/no/such/", "p.prop", READ).getValue("TermId"));
	}
}
