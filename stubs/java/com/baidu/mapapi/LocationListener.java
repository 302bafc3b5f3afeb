/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the device location listener.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
