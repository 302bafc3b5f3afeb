/*
 * Cordova plugin that shows a toast by passing the message text to the hosting activity's handler;
 * that activity must implement ToastActivity. execute only posts a message with what set to 112
 * and the text as obj. The handler displays it on its own thread.
 */
package com.zendetro.mobile.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * Show toast
 * 
 *
 */
public class ToastPlugin extends Plugin {
	@Override
	public PluginResult execute(String action, JSONArray data, String callbakId) {
		PluginResult result = null;

		try {
			String message = data.getString(0);
			// If the activity does not implement ToastActivity, the cast throws
			// ClassCastException, which is caught below.
			ToastActivity activity = (ToastActivity) ctx.getActivity();
			Handler handler = activity.getToastHandler();
			Message msg = new Message();
			msg.what = 112;
			msg.obj = message;// 消息载体，发送所有类型
			handler.sendMessage(msg);// 将消息发送到主线程的消息队列
			result = new PluginResult(PluginResult.Status.OK);
		} catch (JSONException jsonEx) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, "输入参数错误");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ToastPlugin", e.getLocalizedMessage(), e.fillInStackTrace());
		}

		return result;
	}

}
