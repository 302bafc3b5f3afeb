/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): maps points to the view's pixels: a flat projection around the centre, 256 pixels for 360 degrees at zoom 0.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, mapView.zoom));
    }

    public Point toPixels(GeoPoint point, Point out) {
        Point p = out != null ? out : new Point();
        p.x = (int) Math.round(mapView.getWidth() / 2.0
                + (point.getLongitudeE6() - mapView.center.getLongitudeE6()) / 1e6 / degreesPerPixel());
        p.y = (int) Math.round(mapView.getHeight() / 2.0
                - (point.getLatitudeE6() - mapView.center.getLatitudeE6()) / 1e6 / degreesPerPixel());
        return p;
    }

    public GeoPoint fromPixels(int x, int y) {
        return new GeoPoint((int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) * degreesPerPixel() * 1e6),
                (int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) * degreesPerPixel() * 1e6));
    }
}
