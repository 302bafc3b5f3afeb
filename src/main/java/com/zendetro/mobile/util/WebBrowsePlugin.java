/*
 * Cordova plugin that opens the URL in the first argument with an ACTION_VIEW intent for any
 * action name, letting the system choose the app. A missing argument returns JSON_EXCEPTION, and a
 * URL no app can handle returns ERROR with the exception message.
 */
package com.zendetro.mobile.util;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class WebBrowsePlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		try {
			String url = data.getString(0);
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,	Uri.parse(url));
			ctx.startActivity(viewIntent);// 启动浏览器
			result = new PluginResult(PluginResult.Status.OK);
		}catch(JSONException jsonEx){
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION,"输入参数错误");
		}catch(Exception e){
			result = new PluginResult(PluginResult.Status.ERROR,e.getLocalizedMessage());
		}
		return result;
	}
}
