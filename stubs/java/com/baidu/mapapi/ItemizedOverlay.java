/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): a layer of markers: each item's marker drawn at its point; a tap on a marker calls onTap(index).
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<>();
    private Item focus;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Places the marker's bottom centre on its point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    public void setFocus(Item item) {
        focus = item;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        for (Item item : items) {
            Point p = mapView.getProjection().toPixels(item.getPoint(), null);
            canvas.save();
            canvas.translate(p.x, p.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    protected boolean onTap(int index) {
        return false;
    }

    /** A tap inside an item's marker calls onTap(index). */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(point, null);
        Rect bounds = defaultMarker.getBounds();
        for (int i = items.size() - 1; i >= 0; i--) {
            Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
            if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
