/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): a layer drawn over the map that may take taps.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** @return true when the tap is taken */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
