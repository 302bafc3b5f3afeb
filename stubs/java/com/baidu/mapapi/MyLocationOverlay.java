/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the layer of the device's own location.
 */
package com.baidu.mapapi;

public class MyLocationOverlay extends Overlay {
    public void disableMyLocation() {
    }

    public void disableCompass() {
    }
}
