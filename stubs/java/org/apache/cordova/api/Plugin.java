/*
 * Stand-in for the web-view host's plug-in base class of the Cordova 2.0 kind (a host program: not rebuilt here).
 */
package org.apache.cordova.api;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;

public abstract class Plugin {
    public CordovaInterface ctx;
    public WebView webView;

    /** Runs an action; OK and NO_RESULT go to the page's success callback, anything else to its error callback. */
    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    public void setContext(CordovaInterface ctx) {
        this.ctx = ctx;
    }

    public void setView(WebView webView) {
        this.webView = webView;
    }

    public void sendJavascript(String statement) {
        ctx.sendJavascript(statement);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onDestroy() {
    }
}
