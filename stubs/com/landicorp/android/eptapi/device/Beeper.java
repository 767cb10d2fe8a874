// Stand-in for the terminal SDK's hardware beeper: records each beep's length in ms.
package com.landicorp.android.eptapi.device;

import java.util.ArrayList;
import java.util.List;

public class Beeper {
	private static final List<Integer> beeps = new ArrayList<Integer>();

	/** Test hook: the beeps started so far (ms each); the list is cleared by the call. */
	public static synchronized List<Integer> takeBeeps() {
		List<Integer> taken = new ArrayList<Integer>(beeps);
		beeps.clear();
		return taken;
	}

	public static synchronized void startBeep(int ms) {
		beeps.add(ms);
	}
}
