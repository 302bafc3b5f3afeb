/*
 * Cordova plugin that hides or shows the soft keyboard for the web view. close hides it from the
 * web view's window. open reads a type argument and then force-toggles the keyboard, making the
 * same call for every type. Any other action returns OK without doing anything.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class InputPlugin extends Plugin{

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult result;
        try {
            if("close".equals(action)){
                InputMethodManager inputMethodManager = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }else if("open".equals(action)){
                // A missing type argument throws and is reported as ERROR, even though the type
                // does not change the call.
                String type = args.getString(0);
                InputMethodManager inputMethodManager = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                if("all".equals(type)){
                }else if("number".equals(type)){
                }else if("letter".equals(type)){
                	
                }
                // toggleSoftInput flips the current state, so open while the keyboard is already
                // showing hides it.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            result = new PluginResult(PluginResult.Status.OK);
        }catch(Exception e){
            Log.d("InputPlugin", e.getLocalizedMessage(),e);
            result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
        }
        return result;
    }

}
