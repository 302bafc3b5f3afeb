/*
 * Cordova plugin whose getPath action returns the external storage directory as a string when
 * storage is mounted. Errors come back as ERROR with the exception message.
 */
package com.zendetro.mobile.util;

import android.os.Environment;

import java.io.File;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

/**
 * 获取SDcard路径
 *
 */

public class SdCardPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray args, String callback) {
		PluginResult result = null;
		try {
			if ("getPath".equals(action)) {
				File sdDir = null;
				// Only MEDIA_MOUNTED counts; storage mounted read-only is treated the same as no
				// card.
				boolean sdCardExist = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				if (sdCardExist) {
					sdDir = Environment.getExternalStorageDirectory();
				}
				result = new PluginResult(PluginResult.Status.OK, sdDir.toString());
			}

		} catch (Exception e) {
			result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}

}
