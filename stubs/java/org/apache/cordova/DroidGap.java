/*
 * Stand-in for the web-view host's activity of the Cordova 2.0 kind (a host program: not rebuilt here): a web view as
 * the activity's content, JavaScript sent to the page through it, and activity results handed to the plug-in that
 * asked for them.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;

public class DroidGap extends Activity implements CordovaInterface {
    public WebView appView;
    private Plugin activityResultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new WebView(this);
        setContentView(appView);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
        activityResultCallback = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void sendJavascript(String statement) {
        appView.loadUrl("javascript:" + statement);
    }
}
