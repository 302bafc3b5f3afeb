/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): moves and zooms the map.
 */
package com.baidu.mapapi;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoom(int zoom) {
        mapView.zoom = zoom;
        mapView.invalidate();
    }

    public void animateTo(GeoPoint point) {
        mapView.center = point;
        mapView.requestLayout();
        mapView.invalidate();
    }
}
