/*
 * Stand-in for the web-view host's log helper (a host program: not rebuilt here).
 */
package org.apache.cordova.api;

import android.util.Log;

public class LOG {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
