/*
 * Stand-in for the web-view host's context API of the Cordova 2.0 kind (a host program: not rebuilt here): what the
 * plug-ins call on their ctx.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

public interface CordovaInterface {
    Activity getActivity();

    Context getContext();

    Context getApplicationContext();

    Resources getResources();

    AssetManager getAssets();

    PackageManager getPackageManager();

    Object getSystemService(String name);

    void startActivity(Intent intent);

    /** Starts an activity whose result goes to the plug-in's onActivityResult. */
    void startActivityForResult(Plugin plugin, Intent intent, int requestCode);

    /** Runs a statement of JavaScript in the page. */
    void sendJavascript(String statement);
}
