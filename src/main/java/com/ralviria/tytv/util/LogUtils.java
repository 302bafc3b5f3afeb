/*
 * Logcat wrappers that print only while isDebug is true, using the tag tytv by default.
 * String.valueOf turns a null message into the text null instead of failing.
 */
package com.ralviria.tytv.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "tytv";
	// 是否输出日志
	public static boolean isDebug = false;

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
