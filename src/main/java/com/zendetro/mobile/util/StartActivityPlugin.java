/*
 * Cordova plugin that starts activities at JavaScript's request. newtask loads the class named by
 * the first argument, copies each key of an optional JSON object in the second argument into
 * string extras, and starts it in a new task with request code 100. self brings the app's own
 * launch activity forward with CLEAR_TOP. When a started activity returns data with a callback
 * extra, that name is called as a JavaScript function.
 */
package com.zendetro.mobile.util;

import android.content.Intent;

import java.util.Iterator;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动Activity接口
 * 
 *
 */

public class StartActivityPlugin extends Plugin{

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult result = null;
		try {
			
			if("newtask".equalsIgnoreCase(action)){
				String className = args.getString(0);
				JSONObject json = null; 
				if(args.length()>1){
					json = args.getJSONObject(1);
				}

			Class<?> clazz = Class.forName(className);
			Intent intent=new Intent(ctx.getActivity(), clazz);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Each value is read with getString, so numbers and booleans arrive in the extras as
			// their string form.
			if(json != null && json.keys() != null){
				Iterator<String> keys = json.keys();
				while(keys.hasNext()){
					String key = keys.next();
					String value = json.getString(key);
					intent.putExtra(key, value);
				}
			}
			ctx.startActivityForResult(this, intent, 100);
			result = new PluginResult(PluginResult.Status.OK);
			
		}else if("self".equalsIgnoreCase(action)){
			// The package's launch intent plus CLEAR_TOP brings the entry activity forward and
			// closes any activities above it in its task.
			Intent i = ctx.getApplicationContext().getPackageManager().getLaunchIntentForPackage(ctx.getApplicationContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.getApplicationContext().startActivity(i);
		}
		} catch (JSONException jsonEx) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION,"输入参数不合法");
		} catch (Exception e){
			e.printStackTrace();
			result = new PluginResult(PluginResult.Status.ERROR,e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * Receives results from activities started here. A result without data is ignored; otherwise
	 * the callback extra is run as a no-argument JavaScript call, so a callback of refresh sends
	 * refresh().
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		String callback = data.getStringExtra("callback");
		sendJavascript(callback+"()");
    }
}
