/*
 * Shows a short toast on the main thread for messages whose what is 112, using String.valueOf(obj)
 * as the text; all other messages are ignored.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 在主线程显示提示：消息 112 的 obj 为提示文字
 */
public class ToastHandler extends Handler {
	private Context context;

	public ToastHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 112) {
			// String.valueOf turns a null obj into the text "null" instead of throwing.
			Toast.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	}
}
