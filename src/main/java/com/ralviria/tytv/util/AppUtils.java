/*
 * Static helpers shared across screens: empty-string tests, network availability, reading a stream
 * into text, the database file path, duration formatting, and input checks for phone numbers,
 * emoji and passwords.
 */
package com.ralviria.tytv.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AppUtils {
	// 数据库文件名
	private static final String DB_NAME = "tytv.db";

	/**
	 * null 和 "" 都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetWorkAccess(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads in 4 KB chunks until end of stream; the stream is closed only when reading
		// finishes without an exception.
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		// All bytes are decoded as UTF-8 at once, so a multi-byte character split across two
		// chunks still decodes intact.
		return out.toString("UTF-8");
	}

	/**
	 * 数据库文件：<dataDir>/databases/tytv.db（目录由 MainActivity 创建）
	 */
	public static String getDBPath(Activity activity) {
		return activity.getApplicationInfo().dataDir + "/databases/" + DB_NAME;
	}

	/**
	 * 录像时长：毫秒转为 mm:ss，满一小时为 HH:mm:ss
	 */
	public static String getTime(long millis) {
		// Negative input is clamped to 0 and milliseconds are truncated: 3,725,999 ms gives 3725
		// s, which reaches 3600, so 01:02:05; 59,999 ms gives 00:59.
		long seconds = Math.max(millis, 0) / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean checkPhoneNumber(String phone) {
		// 13812345678 matches; a second digit of 0, 1 or 2, or any other length, fails, and null
		// returns false.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 是否含有表情符号
	 */
	public static boolean containsEmoji(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); ) {
			int codePoint = str.codePointAt(i);
			// Any code point from U+1F000 upward, the symbol blocks U+2600 to U+27BF and U+2B00 to
			// U+2BFF, or the variation selector U+FE0F counts as emoji.
			if (codePoint >= 0x1F000 || (codePoint >= 0x2600 && codePoint <= 0x27BF)
					|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF) || codePoint == 0xFE0F) {
				return true;
			}
			// Steps by one or two chars so that a surrogate pair is read as a single code point.
			i += Character.charCount(codePoint);
		}
		return false;
	}

	/**
	 * true：密码含有字母、数字和下划线以外的字符
	 */
	public static boolean checkFalseChar(String password) {
		// An empty string matches the star pattern and returns false; a null password throws
		// NullPointerException.
		return !password.matches("[A-Za-z0-9_]*");
	}

	/**
	 * true：密码长度为 6-16 位
	 */
	public static boolean checkLength(String password) {
		return password.length() >= 6 && password.length() <= 16;
	}

	/**
	 * true：密码过于简单（纯数字或纯字母）
	 */
	public static boolean checkAllChar(String password) {
		// An empty string matches neither pattern, so it does not count as too simple.
		return password.matches("\\d+") || password.matches("[A-Za-z]+");
	}
}
