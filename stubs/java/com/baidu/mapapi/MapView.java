/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the map view: a plain background with its overlays drawn over it, children placed at points, taps given to the overlays from the top one down.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    /** The engine's surface state: whether it is placed, and where. */
    static class Surface {
        private boolean placed;

        boolean c() {
            return placed;
        }

        void a(int left, int top, int right, int bottom) {
            placed = true;
        }
    }

    final Surface b = new Surface();
    int zoom = 12;
    GeoPoint center = new GeoPoint(0, 0);
    private final List<Overlay> overlays = new ArrayList<>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private float downX, downY;

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final GeoPoint point;
        public final int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * Does nothing in this stub, so no zoom buttons appear; the SDK's map view shows built-in zoom
     * controls when this is true.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    public void setDrawOverlayWhenZooming(boolean on) {
    }

    /** The engine starts drawing into this view. */
    void a() {
        b.a(getLeft(), getTop(), getRight(), getBottom());
    }

    /** The engine lets go of this view. */
    void b() {
        b.placed = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = 0, y = 0, w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams && ((LayoutParams) params).point != null) {
                Point p = projection.toPixels(((LayoutParams) params).point, null);
                int alignment = ((LayoutParams) params).alignment;
                x = (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? p.x - w / 2 : p.x;
                y = (alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? p.y - h : p.y;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    /**
     * Only a tap does anything here, with the finger lifted within 20 pixels of where it went
     * down. Dragging never pans the map, unlike the SDK's view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.hypot(event.getX() - downX, event.getY() - downY) < 20) {
            GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(point, this)) {
                    break;
                }
            }
            invalidate();
        }
        return true;
    }
}
