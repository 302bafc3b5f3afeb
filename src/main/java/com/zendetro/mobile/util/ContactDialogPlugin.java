/*
 * Opens the native contact picker for any action: it casts the Cordova activity to
 * ContactActivity, registers itself on that activity's handler and posts message 0 so the handler
 * builds the dialog. NO_RESULT is returned because the pick arrives later as script; an activity
 * that is not a ContactActivity gives ERROR.
 */
package com.zendetro.mobile.util;

import android.util.Log;

import java.util.Date;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class ContactDialogPlugin extends Plugin {
	private static final String LOGTAG = ContactDialogPlugin.class.getCanonicalName();
	
	@Override
	public PluginResult execute(String action, JSONArray data,
			String callbackId) {
		PluginResult result;
        try {
        	Log.d(LOGTAG, new Date().getTime()+"");
        	ContactActivity activity = (ContactActivity)this.ctx.getActivity();
        	ContactHandler handler = activity.getContactHandler();
        	handler.setPlugin(this);
        	handler.sendEmptyMessage(0);
            result = new PluginResult(PluginResult.Status.NO_RESULT);
        } catch (Exception e) {
            Log.d(LOGTAG, e.getLocalizedMessage(), e);
            result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
        }

        return result;
	}
}
