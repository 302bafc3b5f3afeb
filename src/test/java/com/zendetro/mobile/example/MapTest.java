/*
 * Checks the map commands that the plugin host's map() sends to MapHandler: showing and closing
 * the map at a given place and size, marking points with a default, file or unreachable marker
 * image, locating the device, marker bubbles that call back into the page, map taps that report an
 * address, offline map packages and clearing overlays. setUp starts the host and takes the map
 * view from MapActivity's static mapView field. Taps lay the map out at 320×240 and dispatch a
 * down and an up event. In these tests overlay 0 is the GetOverlay tap layer, and the marker
 * layers follow it in the order they were added.
 */
package com.zendetro.mobile.example;

import static com.ralviria.tytv.AppTestSupport.advance;
import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.GetOverlay;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.ralviria.tytv.R;
import com.zendetro.mobile.example.PluginHostExample.HostActivity;
import com.zendetro.mobile.lbs.BMapApplication;
import com.zendetro.mobile.map.MapHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = BMapApplication.class)
public class MapTest {
    /**
     * org.json accepts unquoted keys and single quotes; in microdegrees the point is 31230400,
     * 121473700, the values the assertions and callbacks use.
     */
    static final String SHANGHAI = "{latitude:31.2304,longitude:121.4737,title:'外滩',des:'上海外滩'}";
    HostActivity host;
    MapView map;

    @Before
    public void setUp() throws Exception {
        host = PluginHostExample.start();
        // The map view is read from a static field, so it is the one the host's map commands act
        // on.
        map = ReflectionHelpers.getStaticField(com.baidu.mapapi.MapActivity.class, "mapView");
    }

    @After
    public void tearDown() throws Exception {
        // Unmounts the sdcard the host may have mounted, so the next test starts without it.
        PluginHostExample.mountSdcard(false);
    }

    /** Lays the map out at 320×240 and taps it at a pixel. */
    void tap(int x, int y) {
        // Without an exact measure and layout the map has no size, so the projection and the
        // hit-testing of the tap would not work; the up event follows the down event by 10 ms.
        map.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 320, 240);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        advance(10);
    }

    /** Taps the marker of a point (a little above the point, inside its bottom-centred marker). */
    void tapMarker(JSONObject point) throws Exception {
        // Latitude and longitude are scaled by 1e6 to the integer microdegrees GeoPoint takes,
        // then projected to the pixel the tap uses.
        Point p = map.getProjection().toPixels(new GeoPoint((int) (point.getDouble("latitude") * 1e6), (int) (point.getDouble("longitude") * 1e6)), null);
        tap(p.x, p.y - 5);
    }

    ItemizedOverlay<?> markers(int index) {
        return (ItemizedOverlay<?>) map.getOverlays().get(index);
    }

    Drawable marker(int index) {
        // The drawable a marker layer was built with is read from its private marker field.
        return ReflectionHelpers.getField(markers(index), "marker");
    }

    @Test
    public void showMapPlacesTheMapWithTheMarkerAndCloseMapHidesIt() throws Exception {
        // Shows the map at x 10 and y 100, 320×240 in size, with zoom 14, callback onPoint and the
        // Shanghai point; the assertions below show that the top position and the width are
        // multiplied by the display density.
        host.map(MapHandler.SHOW_MAP, 10, 100, 320, 240, 14, "onPoint", new JSONObject(SHANGHAI), "");
        View layout = (View) map.getParent();
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(host.getRoot(), layout.getParent());
        assertEquals(View.VISIBLE, layout.getVisibility());
        float density = host.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(100 * density), place.topMargin);
        assertEquals(Math.round(320 * density), place.width);
        // The given point lands at the centre of the map.
        assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.getProjection().toPixels(new GeoPoint(31230400, 121473700), null));
        // The tap layer and one marker layer, whose marker is the default iconmarka drawable.
        assertEquals(2, map.getOverlays().size());
        assertTrue(map.getOverlays().get(0) instanceof GetOverlay);
        assertEquals(R.drawable.iconmarka, shadowOf(marker(1)).getCreatedFromResId());

        // A 20×20 PNG written to app storage serves as a custom marker image.
        File png = new File(host.getFilesDir(), "pin.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONArray points = new JSONArray("[" + SHANGHAI + "]");
        // Each MARK_POINTS call adds one layer (2, 3, 4): a readable file gives a BitmapDrawable,
        // while a missing file or an unreachable address on port 1 falls back to iconmarka.
        host.map(MapHandler.MARK_POINTS, points, false, png.getPath());
        assertTrue(marker(2) instanceof BitmapDrawable);
        host.map(MapHandler.MARK_POINTS, points, false, png.getPath() + ".missing");
        assertEquals(R.drawable.iconmarka, shadowOf(marker(3)).getCreatedFromResId());
        host.map(MapHandler.MARK_POINTS, points, false, "http://127.0.0.1:1/pin.png");
        assertEquals(R.drawable.iconmarka, shadowOf(marker(4)).getCreatedFromResId());

        // Closing hides the map's layout (GONE) and removes every overlay.
        host.map(MapHandler.CLOSE_MAP);
        assertEquals(View.GONE, layout.getVisibility());
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void withoutAPointTheMapLocatesTheDevice() throws Exception {
        // The location permission is granted first, so showing the map without a point can request
        // location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.map(MapHandler.SHOW_MAP, 0, 0, 320, 240, 12, null, null, null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9042);
        here.setLongitude(116.4074);
        // The simulated fix at 39.9042, 116.4074 becomes marker layer 1, titled "我的位置", and is
        // centred on the map.
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        advance(10);
        assertEquals("我的位置", ((com.baidu.mapapi.OverlayItem) markers(1).getItem(0)).getTitle());
        assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.getProjection().toPixels(new GeoPoint(39904200, 116407400), null));
    }

    @Test
    public void aMapClosedBeforeTheFirstFixStopsLocating() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A separate activity shows the map, which registers exactly one location listener;
        // destroying that activity before any fix removes the listener.
        ActivityController<PluginHostExample.HostActivity> controller = Robolectric.buildActivity(PluginHostExample.HostActivity.class).setup();
        controller.get().map(MapHandler.SHOW_MAP, 0, 0, 320, 240, 12, null, null, null);
        LocationManager locations = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void markersShowTheirBubbleWhoseTapCallsThePage() throws Exception {
        // This point carries a callbackFunc and a property array, which the bubble click passes
        // back to the page.
        JSONObject withCallback = new JSONObject("{latitude:31.3,longitude:121.5,title:'人民广场',des:'市中心',callbackFunc:'onPick',property:[1,'a']}");
        host.map(MapHandler.SHOW_MAP, 0, 0, 320, 240, 12, "onPoint", new JSONObject(SHANGHAI), "");
        // Three points are marked with the flag true, yet the new layer 2 holds only one item.
        host.map(MapHandler.MARK_POINTS, new JSONArray().put(withCallback).put(new JSONObject("{latitude:31.1,longitude:121.4,des:'无标题'}"))
                .put(new JSONObject("{latitude:31.2,longitude:121.3,title:'后面',des:'x'}")), true);
        assertEquals(1, markers(2).size());

        // Tapping the marker shows a bubble with the point's des; clicking it calls onPick with
        // latitude and longitude in microdegrees, the title, the des and the property array as
        // JSON.
        tapMarker(withCallback);
        View pop = ReflectionHelpers.getStaticField(com.baidu.mapapi.MapActivity.class, "popView");
        assertEquals("市中心", ((TextView) pop.findViewById(R.id.popTxt)).getText().toString());
        assertEquals(View.VISIBLE, pop.getVisibility());
        pop.performClick();
        assertTrue(host.javascript.contains("onPick(31300000,121500000,'人民广场','市中心',[1,\"a\"]);"));

        // The point given to SHOW_MAP calls onPoint without a property argument.
        tapMarker(new JSONObject(SHANGHAI));
        assertEquals("上海外滩", ((TextView) pop.findViewById(R.id.popTxt)).getText().toString());
        pop.performClick();
        assertTrue(host.javascript.contains("onPoint(31230400,121473700,'外滩','上海外滩');"));

        JSONObject plain = new JSONObject("{latitude:31.27,longitude:121.42,title:'无回调',des:'只看'}");
        // A new MARK_POINTS call detaches the open bubble from its parent.
        host.map(MapHandler.MARK_POINTS, new JSONArray().put(withCallback).put(plain), false);
        assertNull(pop.getParent());
        tapMarker(withCallback);
        tapMarker(plain);
        // The bubble is read again because the static field may now hold another view; it shows
        // the plain point's des, and clicking it sends no JavaScript because that point has no
        // callbackFunc.
        pop = ReflectionHelpers.getStaticField(com.baidu.mapapi.MapActivity.class, "popView");
        assertEquals("只看", ((TextView) pop.findViewById(R.id.popTxt)).getText().toString());
        int sent = host.javascript.size();
        pop.performClick();
        assertEquals(sent, host.javascript.size());
    }

    @Test
    public void tappingTheMapElsewhereSendsTheAddress() throws Exception {
        host.map(MapHandler.SHOW_MAP, 0, 0, 320, 240, 12, null, new JSONObject(SHANGHAI), "");
        // A tap at (10, 10), away from the centre marker, must end with an onTouchMap call holding
        // the longitude, the latitude and an address text ending in a whole number of kilometres.
        tap(10, 10);
        List<String> js = host.javascript;
        assertTrue(js.get(js.size() - 1), js.get(js.size() - 1).matches("onTouchMap\\('121\\.4\\d*','31\\.2\\d*','上海市，距市中心\\d+公里'\\)"));
    }

    @Test
    public void offlineMapsAreFoundDownloadedPausedScannedAndRemoved() throws Exception {
        // A city that is found answers with its id, 5 here; an unknown city gets fail with a
        // message.
        host.map(MapHandler.SEARCH_CITY_ID, "杭州");
        host.map(MapHandler.SEARCH_CITY_ID, "火星");
        assertTrue(host.javascript.contains("BaiduMap.listener['杭州'].win('杭州','5');"));
        assertTrue(host.javascript.contains("BaiduMap.listener['火星'].fail('火星','不能找到该城市的ID');"));

        // After 300 units of advance and a pause, the info for package 5 reports 33000000 and 30;
        // after resuming and 1000 more it reports 100.
        host.map(MapHandler.DOWNLOAD_OFFLINE_MAP, 5);
        advance(300);
        host.map(MapHandler.PAUSE_DOWNLOAD_OFFLINE_MAP, 5);
        host.map(MapHandler.GET_OFFLINE_MAP_INFO, 5);
        assertTrue(host.javascript.contains("BaiduMap.listener['5'].win(5,'杭州',33000000,30);"));
        host.map(MapHandler.DOWNLOAD_OFFLINE_MAP, 5);
        advance(1000);
        host.map(MapHandler.GET_OFFLINE_MAP_INFO, 5);
        assertTrue(host.javascript.contains("BaiduMap.listener['5'].win(5,'杭州',33000000,100);"));
        // The first delete succeeds, so the second one finds no package and calls fail(5).
        host.map(MapHandler.DEL_OFFLINE_MAP, 5);
        host.map(MapHandler.DEL_OFFLINE_MAP, 5);
        assertTrue(host.javascript.contains("BaiduMap.listener['5'].fail(5);"));

        // One .dat file placed in mapoffline on external storage makes the scan report 1.
        File packages = new File(Environment.getExternalStorageDirectory(), "mapoffline");
        packages.mkdirs();
        new File(packages, "2.dat").createNewFile();
        host.map(MapHandler.SCAN_OFFLINE_MAP);
        idleUntil(() -> host.javascript.contains("BaiduMap.listener['scan'].win(1);"));
    }

    @Test
    public void clearOverlaysRemovesOneOrAllButTheTapLayer() throws Exception {
        host.map(MapHandler.SHOW_MAP, 0, 0, 320, 240, 12, null, new JSONObject(SHANGHAI), "");
        host.map(MapHandler.MARK_POINTS, new JSONArray("[" + SHANGHAI + "]"), false);
        Overlay last = map.getOverlays().get(2);
        // Clearing index 1 removes only that marker layer, so the last layer moves to index 1;
        // clearing index 0 removes every layer but the GetOverlay tap layer.
        host.map(MapHandler.CLEAR_OVERLAYS, 1);
        assertEquals(2, map.getOverlays().size());
        assertEquals(last, map.getOverlays().get(1));
        host.map(MapHandler.CLEAR_OVERLAYS, 0);
        assertEquals(1, map.getOverlays().size());
        assertTrue(map.getOverlays().get(0) instanceof GetOverlay);
    }
}
