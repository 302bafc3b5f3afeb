/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the engine manager.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final MKLocationManager locationManager;
    private boolean started;

    public BMapManager(Context context) {
        locationManager = new MKLocationManager(context);
    }

    public boolean start() {
        started = true;
        return true;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public MKLocationManager getLocationManager() {
        return locationManager;
    }
}
