package com.landicorp.util;

import android.util.Log;

/**
 * Logging used across the providers: each call goes to android.util.Log with the same tag.
 */
public class LogS {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
