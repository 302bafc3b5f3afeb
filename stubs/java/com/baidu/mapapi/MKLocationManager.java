/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the location manager, delivering the device's location from Android's LocationManager.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
    private final LocationManager locationManager;
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    MKLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(final LocationListener listener) {
        android.location.LocationListener android = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, android);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, android, Looper.getMainLooper());
    }

    public void removeUpdates(LocationListener listener) {
        android.location.LocationListener android = listeners.remove(listener);
        if (android != null) {
            locationManager.removeUpdates(android);
        }
    }
}
