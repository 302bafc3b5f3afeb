/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the engine manager.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final MKLocationManager locationManager;

    public BMapManager(Context context) {
        locationManager = new MKLocationManager(context);
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public MKLocationManager getLocationManager() {
        return locationManager;
    }
}
