/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): a marked point.
 */
package com.baidu.mapapi;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }
}
