/*
 * Cordova plugin that drives the device vibrator. vibrate runs it for the given milliseconds,
 * loopedVibrate plays a comma-separated pattern once or repeatedly, and stop cancels any
 * vibration. Any other action still returns OK.
 */
package com.zendetro.mobile.util;

import android.app.Service;
import android.os.Vibrator;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *  震动机制
 * 
 *
 */
public class VibratePlugin extends Plugin {

	private static final String LOGTAG = VibratePlugin.class.getCanonicalName();

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result;
		try {
			if ("vibrate".equals(action)) {
				long milliseconds = data.getLong(0);
				Vibrator vib = (Vibrator) ctx.getActivity().getSystemService(
						Service.VIBRATOR_SERVICE);
				vib.vibrate(milliseconds);
			} else if ("loopedVibrate".equals(action)) {
				// Example: "0, 200, 100, 200" becomes {0, 200, 100, 200}, read as alternating off
				// and on durations starting with a delay. A non-numeric entry throws
				// NumberFormatException, reported as ERROR.
				String patternStr = data.getString(0);
				boolean isRepeat = data.getBoolean(1);
				String[] arr = patternStr.split(",");
				long[] pattern = new long[arr.length];
				int i = 0;
				for (String s : arr) {
					pattern[i] = Long.parseLong(s.trim());
					i++;
				}
				Vibrator vib = (Vibrator) ctx.getActivity().getSystemService(
						Service.VIBRATOR_SERVICE);
				// Repeat index 1 loops from the second element, so after the first pass the
				// leading delay is skipped; -1 plays the pattern once.
				vib.vibrate(pattern, isRepeat ? 1 : -1);
			} else if ("stop".equals(action)) {
				Vibrator vib = (Vibrator) ctx.getActivity().getSystemService(
						Service.VIBRATOR_SERVICE);
				vib.cancel();
			}
			result = new PluginResult(PluginResult.Status.OK);
		} catch (JSONException jsonEx) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION,
					"输入参数错误");
		} catch (Exception e) {
			Log.e(LOGTAG, e.getLocalizedMessage(), e);
			result = new PluginResult(PluginResult.Status.ERROR,
					e.getLocalizedMessage());
		}

		return result;
	}
}
