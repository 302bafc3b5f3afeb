/*
 * Stores and reads simple values in one private preferences file, opened through the application
 * context.
 */
package com.ralviria.tytv.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

	// 全应用共用一个配置文件
	private static final String FILE_NAME = "tytv_config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据：String、Integer、Boolean；null 即删除
	 */
	public static void saveData(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Any other type, such as Long or Float, is saved as its toString text and reads back
			// as a String.
			editor.putString(key, value.toString());
		}
		// apply writes asynchronously, so the change is visible in memory at once but may not have
		// reached disk yet.
		editor.apply();
	}

	/**
	 * 读取数据，不存在时返回默认值
	 */
	public static Object getData(Context context, String key, Object defaultValue) {
		// Values come back in their stored type, so the caller must cast; a stored value is
		// returned even when its type differs from the default's.
		Object value = getPreferences(context).getAll().get(key);
		return value == null ? defaultValue : value;
	}
}
