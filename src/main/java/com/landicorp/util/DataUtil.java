package com.landicorp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class DataUtil {
	/**
	 * Null until initSP runs; setValue and getValue need initSP to have been called first.
	 */
	private static SharedPreferences sp;

	/**
	 * 初始化SharedPreferences
	 * 
	 * @param context
	 */
	public static SharedPreferences initSP(Context context) {

		// Opened only once; later calls return the same instance whatever context is passed.
		if (sp == null) {
			sp = context.getSharedPreferences("landicorpSp",
					Context.MODE_PRIVATE);

		}
		return sp;
	}

	/**
	 * 保存一个K:V数据
	 * 
	 * @param k
	 *            key
	 * @param v
	 *            value
	 */
	public static void setValue(String k, String v) {
		Editor editor = sp.edit();
		editor.putString(k, v).commit();
	}

	/**
	 * 读取K对应的V数据
	 * 
	 * @param k
	 *            键
	 * @return 返回字符串
	 */
	public static String getValue(String k) {
		// A missing key reads as an empty string, not null.
		return sp.getString(k, "");

	}
}
