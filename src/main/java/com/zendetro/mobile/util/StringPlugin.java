/*
 * Cordova plugin that returns the app string resource named by the first argument, whatever the
 * action. The name is resolved to an id in the activity's package and then to text. An unknown
 * name resolves to id 0, which getString rejects, and that error comes back as ERROR.
 */
package com.zendetro.mobile.util;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用于获取类似R.string.hello_world字符串
 *
 */
public class StringPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		String text = null;

		try {
			String key = data.getString(0);
			int id = ctx.getResources().getIdentifier(key, "string",
					ctx.getActivity().getPackageName());
			text = ctx.getResources().getString(id);
			result = new PluginResult(PluginResult.Status.OK, text);
		} catch (JSONException jsonEx) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		} catch (Exception e) {
			result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}
}
