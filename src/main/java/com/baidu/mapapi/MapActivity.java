/*
 * Hosts one map view inside this activity and places it at a caller-given position and size. It
 * talks back to a JavaScript page by building call strings and passing them to sendJavascript.
 * onCreate builds the view and the offline-map and search components against the application's map
 * manager. showMap starts the engine, attaches the layout once, adds a tap overlay, and then
 * either centres on a given point or waits for one location fix; both paths end in markPoints,
 * which adds an OverItemT overlay and a hidden bubble view. The map view and bubble are static
 * fields that OverItemT reads directly, and the offline-map methods report to BaiduMap.listener
 * entries keyed by city name or id.
 */
package com.baidu.mapapi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zendetro.mobile.lbs.BMapApplication;
import com.zendetro.mobile.map.MapHandler;
import com.zendetro.mobile.util.CustomizedLayoutActivity;
import com.zendetro.mobile.util.DensityUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends CustomizedLayoutActivity implements
		MKOfflineMapListener {
	private static final String TAG = MapActivity.class.getCanonicalName();

	/**
	 * 地图的视图
	 */
	static MapView mapView = null;

	/**
	 * 气泡的视图
	 */
	static View popView = null;

	/**
	 * 如果希望可以给一定的页面的指定位置中显示地图,则将地图视图放在relative中
	 */
	private RelativeLayout layout;

	/**
	 * 标示是否在显示地图中
	 */
	private boolean isMapShowing = false;

	/**
	 * Map引擎全局对象
	 */
	private BMapApplication app;

	/**
	 * 离线地图
	 */
	private MKOfflineMap mOffline = null;

	private MapHandler mapHandler;

	/**
	 * 需要在第一次定位的时候，监听器引用依赖此变量
	 */
	protected LocationListener mLocationListener;

	/**
	 * Returns false whenever the static map view is null, as it is after onDestroy; otherwise the
	 * answer comes from the view's b component.
	 */
	protected boolean isLocationDisplayed() {
		if(mapView!=null){
			return mapView.b.c();
		}else{
			return false;
		}
		
	}

	/**
	 * MKSearch对象需要作为JSI的一个组件,应用全局唯一即可
	 */
	private MKSearch mSearch = null;

	/**
	 * 转义字符串,使其可以安全地放入JavaScript字符串字面量中
	 */
	static String escapeJs(String value) {
		// A null input stays null, and StringBuffer.append writes it as the text null.
		if (value == null) {
			return null;
		}
		// Backslashes are replaced first; doing that later would double the backslashes just added
		// for quotes and line breaks. For example, it's becomes it\'s and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r");
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	public MapHandler getMapHandler(){
		return mapHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The display size in pixels is read once here and stored on Mj before the map view is
		// created.
		Display dss = getWindowManager().getDefaultDisplay();
		Mj.g = dss.getWidth(); // 获取屏幕宽度
		Mj.h = dss.getHeight(); // 获取屏幕高度
		this.mapHandler=new MapHandler(this);
		mapView=new MapView(this);
		// The application must be a BMapApplication. Its mBMapMan is the engine used by the
		// offline map, the search, start/stop and location updates.
		app = (BMapApplication) getApplication();
		
		mOffline = new MKOfflineMap();
		mOffline.init(app.mBMapMan, this);
		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			// 返回地址信息搜索结果
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// The result's E6 integers are divided back to degrees, with longitude first. For
				// example, 116404000 and 39915000 with address X give
				// onTouchMap('116.404','39.915','X').
				StringBuffer statement = new StringBuffer("onTouchMap('");
				statement.append(res.geoPt.getLongitudeE6() / 1e6).append("','")
						.append(res.geoPt.getLatitudeE6() / 1e6).append("','");
				statement.append(escapeJs(res.strAddr)).append("')");
				sendJavascript(statement.toString());
			}

			// 返回POI搜索结果
			public void onGetPoiResult(MKPoiResult res, int type, int error) {

			}

			// 返回公交车详情信息搜索结果
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {

			}

			// 返回驾乘搜索结果
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			// 返回步行搜索结果
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			// 返回公交搜索结果
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

		});

		// Only logs how many local offline city packages are known.
		ArrayList<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
		if (localMapList != null) {
			Log.d("OfflineDemo",
					String.format("has %d city info", localMapList.size()));
			int status = localMapList.get(0).status;
		}
	}

	public MKSearch getmSearch() {
		return mSearch;
	}

	/**
	 * 设置地图视图
	 */
	public boolean a(MapView mapView) {
		// Only one view can be registered here at a time; onDestroy resets the static field to
		// null, which lets a later call succeed.
		if (MapActivity.mapView != null)
			throw new RuntimeException("A mapview has been created!!");

		MapActivity.mapView = mapView;
		// Mj.d is compared with this screen's view in onResume to detect that another screen
		// replaced it.
		Mj.d = mapView; // 全局 mapView

		return true;
	}

	/**
	 * 初始化地图视图
	 * 
	 * @param mapManager
	 * @return 是否初始化成功
	 */
	public boolean initMapActivity(BMapManager mapManager) {
		// A null manager returns false without checking for a map view.
		if (mapManager != null) {
			if (MapActivity.mapView == null)
				throw new RuntimeException("A mapview has not been created!!");

			// The view's a() runs only when Mj.InitMapControlCC returns 1; any other value returns
			// false.
			boolean isOK = Mj.InitMapControlCC(20, 40) == 1;
			if (isOK) {
				mapView.a();
			}
			return isOK;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		if (mapView != null && mapView.getOverlays() != null) {
			int overlayCount = mapView.getOverlays().size();
			// Each MyLocationOverlay found has its location and compass updates disabled before
			// the whole overlay list is cleared.
			for (int i = overlayCount - 1; i >= 0; i--) {
				Overlay ol = mapView.getOverlays().get(i);
				if (ol instanceof MyLocationOverlay) {
					MyLocationOverlay lo = ((MyLocationOverlay) ol);
					lo.disableMyLocation();
					lo.disableCompass();
				}
			}
			mapView.getOverlays().clear();
			mapView.b();
		}
		// A location request still waiting for its first fix ends with the screen.
		if (mLocationListener != null) {
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		}
		// Cleared after teardown so a later screen can register a new view through a().
		MapActivity.mapView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A mismatch means another screen took over the shared slot. If this map is still showing,
		// its current left/top/right/bottom are pushed again through b.a.
		if (Mj.d != mapView) {
			Mj.d = mapView;
			if (isMapShowing && mapView != null) {// 如果正在显示地图且地图未被销毁过
				// 延用的地图视图
				mapView.b.a(mapView.getLeft(), mapView.getTop(),
						mapView.getRight(), mapView.getBottom());
			}
		}
		super.onResume();
	}

	public boolean isMapShowing() {
		return isMapShowing;
	}

	/**
	 * 显示地图
	 * 
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param zoom
	 * @param callbackFunc
	 * @param point
	 * @param img
	 */
	public void showMap(Integer left, Integer top, Integer width,
			Integer height, Integer zoom, String callbackFunc,
			JSONObject point, String img) {

		// 开始引擎
		app.mBMapMan.start();

		// The layout and map view are attached only on the first call; later calls reuse them and
		// only change overlays, zoom, centre and layout params.
		if (layout == null) {
			layout = new RelativeLayout(getApplicationContext());
			initMapActivity(app.mBMapMan);
			// 设置启用内置的缩放控件
			mapView.setBuiltInZoomControls(true);
			// 缩放时绘制图层
			mapView.setDrawOverlayWhenZooming(true);
			layout.addView(mapView);
			getRoot().addView(layout);
		}

		// Each call adds another GetOverlay; closeMap and clearOverlays empty the overlay list
		// again.
		mapView.setClickable(true);
		mapView.setEnabled(true);

		// 在地图上注册一个接收点击事件的图层
		mapView.getOverlays().add(new GetOverlay(this));

		// 地图控制器
		MapController mc = mapView.getController();
		// 设定比例尺
		mc.setZoom(zoom);
		if (point != null) {
			// 用户传入了地理位置,移动地图到可视区域内,同时进行标注
			try {
				// JSON degrees are scaled to E6 integers, and the cast truncates toward zero;
				// latitude 39.915 becomes 39915000.
				GeoPoint p = new GeoPoint(
						(int) (point.getDouble("latitude") * 1E6),
						(int) (point.getDouble("longitude") * 1E6));
				// 移动到可视区域的中心
				mapView.getController().animateTo(p);
			} catch (Exception e) {
				// A missing or non-numeric coordinate skips centring, but marking is still
				// attempted. OverItemT then fails to parse that point and adds no marker for it.
				e.printStackTrace();
			}

			// 编组地图标注的属性
			try {
				// [点组(标注)合,是否连结(Boolean),图标路径,回调方法]
				JSONArray mp = new JSONArray();

				// 点组(标注)合
				JSONArray points = new JSONArray();
				// The caller's object is put in directly, so markPoints may add a callbackFunc key
				// to it.
				points.put(point);

				mp.put(points);
				// 是否连结
				mp.put(false);
				// 图标路径
				mp.put(img);
				// 回调方法
				mp.put(callbackFunc);
				// 标注地图
				markPoints(mp);
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}

		} else {
			// 用户没有传入地理位置,移动地图到当前位置,同时进行标注;当移动到可视区域的中心后,卸载定位
			getLocation(callbackFunc);
		}

		// Width, height, left and top are converted with DensityUtil.dip2px before becoming the
		// layout size and margins.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(getContext(),width), DensityUtil.dip2px(getContext(),height));
		p.leftMargin = DensityUtil.dip2px(getContext(),left);
		p.topMargin = DensityUtil.dip2px(getContext(),top);
		layout.setLayoutParams(p);
		layout.setVisibility(View.VISIBLE);
		isMapShowing = true;
	}

	/**
	 * 隐藏地图
	 */
	public void closeMap() {

		// Removing the bubble and every overlay, GetOverlay included, leaves an empty list. The
		// engine is stopped here, and showMap starts it again.
		if (layout != null) {
			if (popView != null) {
				mapView.removeView(popView);
			}
			mapView.getOverlays().clear();
			app.mBMapMan.stop();
			layout.setVisibility(View.GONE);
			isMapShowing = false;
		} else {
			Log.w(TAG, "在地图视图未创建时隐藏地图");
		}
	}

	/**
	 * 进行定位以定位坐标点
	 * 
	 * @param callbackFunc
	 */
	public void getLocation(final String callbackFunc) {
		// The listener is built once and is registered again on each call.
		if (mLocationListener == null) {
			mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// A null location is ignored, and the listener stays registered until a real
					// fix arrives.
					if (location != null) {
						GeoPoint pt = new GeoPoint(
								(int) (location.getLatitude() * 1e6),
								(int) (location.getLongitude() * 1e6));

						// 关闭定位功能，因为我们设定定位项目，是在某位置点点一下，而不是一直显示当前位置
						app.mBMapMan.getLocationManager()
								.removeUpdates(mLocationListener);
						mapView.getController().animateTo(pt);
						// 标注
						try {
							// [点组(标注)合,是否连结(Boolean),图标路径,回调方法]
							JSONArray mp = new JSONArray();

							// 点组(标注)合
							JSONArray points = new JSONArray();

							JSONObject point = new JSONObject();
							point.put("latitude", location.getLatitude());
							point.put("longitude", location.getLongitude());
							point.put("title", "我的位置");
							point.put("des", "");
							points.put(point);

							mp.put(points);
							// 是否连结
							mp.put(true);
							// 图标路径(使用默认图标)
							mp.put("");
							// 回调方法
							mp.put(callbackFunc);
							// 标注地图
							markPoints(mp);
						} catch (Exception e) {
							Log.e(TAG, e.getLocalizedMessage(), e);
						}
					}
				}
			};
		}
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
	}

	/**
	 * 标注地图
	 * 
	 * @param points
	 * @throws JSONException
	 */
	public void markPoints(JSONArray points) throws JSONException {
		// Expects [points, link flag, optional icon path, optional callback]. A missing or
		// mistyped index 0 or 1 throws JSONException to the caller.
		JSONArray ps = points.getJSONArray(0);
		Boolean isLinkup = points.getBoolean(1);
		// 第4项为回调方法：给未指定回调方法的点
		if (points.length() > 3 && !points.isNull(3)) {
			// Points that already carry callbackFunc keep it. With callback onPick, a point
			// without one gets callbackFunc onPick.
			for (int i = 0; i < ps.length(); i++) {
				if (!ps.getJSONObject(i).has("callbackFunc")) {
					ps.getJSONObject(i).put("callbackFunc", points.getString(3));
				}
			}
		}
		String imgPath = null;
		if (points.length() > 2)
			imgPath = points.getString(2);

		Drawable img = null;
		// A null or blank path goes straight to the packaged iconmarka drawable.
		if (imgPath != null && !imgPath.trim().equals("")) {
			// 说明用户传入了图片
			if (imgPath.indexOf("http:") != -1) {
				// try-with-resources closes the stream whether decoding succeeds or throws.
				try (InputStream in = new URL(imgPath).openStream()) {
					img = Drawable.createFromStream(in, "src");
				} catch (Exception e) {
					// On any failure to open or decode, the packaged iconmarka drawable is used
					// instead.
					Log.e(TAG, "can not get image from " + imgPath);
					int iconId = getResources().getIdentifier("iconmarka",
							"drawable", getActivity().getPackageName());
					// 得到这个资源文件
					img = getResources().getDrawable(iconId);
				}
			} else {
				try {
					// 针对本地路径
					img = Drawable.createFromPath(imgPath);
				} catch (Exception e) {
					Log.e(TAG, "can not get image from " + imgPath, e);
					int iconId = getResources().getIdentifier("iconmarka",
							"drawable", getActivity().getPackageName());
					// 得到这个资源文件
					img = getResources().getDrawable(iconId);
				}
			}
		} else {
			int iconId = getResources().getIdentifier("iconmarka", "drawable",
					getActivity().getPackageName());
			// 得到这个资源文件
			img = getResources().getDrawable(iconId);
		}
		// Drawable.createFromStream and createFromPath can return null without throwing, for
		// example for an unreadable file, so the default icon is applied here too.
		if (img == null) {
			// 图片不能读取时使用默认图标
			img = getResources().getDrawable(getResources().getIdentifier("iconmarka", "drawable",
					getActivity().getPackageName()));
		}
		// Bounds are set to the intrinsic size before OverItemT anchors the marker with
		// boundCenterBottom.
		img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());

		// 自定义标注
		ItemizedOverlay<?> itemizedOverlay = new OverItemT(img, ps, isLinkup,
				this);// 自定义ItemizedOverlay,详见OverItemT类
		// Each call adds a new overlay; earlier markers stay until closeMap or clearOverlays
		// removes them.
		mapView.getOverlays().add(itemizedOverlay);

		// 画气泡
		if (popView != null) {
			// Only the newest bubble stays attached: the previous one is detached before a fresh
			// popview layout is inflated into the static field that OverItemT reads.
			mapView.removeView(popView);
		}
		int popviewId = getResources().getIdentifier("popview", "layout",
				getActivity().getPackageName());
		popView = super.getLayoutInflater().inflate(popviewId, null);
		// Added with no GeoPoint and hidden. OverItemT.onTap later moves it to the tapped point
		// and shows it.
		mapView.addView(popView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null,
				Gravity.LEFT | Gravity.TOP));
		popView.setVisibility(View.GONE);
	}

	/**
	 * 清除覆盖物
	 * 
	 * @param index
	 *            覆盖物的索引
	 */
	public void clearOverlays(int index) {
		if (mapView != null) {
			// An index above zero removes that one overlay. Zero or a negative index clears all
			// overlays and adds a fresh GetOverlay.
			if (index > 0) {
				mapView.getOverlays().remove(index);
			} else {
				mapView.getOverlays().clear();
				mapView.getOverlays().add(new GetOverlay(this));
			}
		}
	}

	// -----------------------------离线地图相关方法-----------------------------
	public void onGetOfflineMapState(int type, int state) {
		LOG.d(TAG, "Offline map");
		// Only types 0, 4 and 6 are handled, and only by logging. For type 0, state is a city id
		// whose name and progress ratio are logged.
		switch (type) {
		case 0: {
			// state为update的城市ID
			Log.d(TAG, String.format("cityid:%d update", state));
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			Log.d(TAG, String.format("%s : %d%%", update.cityName, update.ratio));
		}
			break;
		case 4:
			// 版本更新提示
			Log.d(TAG, String.format("new offlinemap ver"));
			break;
		case 6:
			// 有新离线地图安装
			Log.d(TAG, String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索离线地图对应的城市ID
	 * 
	 * @param cityName
	 */
	public void searchCityId(String cityName) {
		// Success needs exactly one match; zero or several matches both report fail. For example,
		// 北京 with id 5 gives BaiduMap.listener['北京'].win('北京','5');.
		ArrayList<MKOLSearchRecord> records = mOffline.searchCity(cityName);
		String safeCityName = escapeJs(cityName);
		StringBuffer js = new StringBuffer("BaiduMap.listener['");
		if (records != null && records.size() == 1) {// 找到该城市代码,成功
			js.append(safeCityName).append("'].win('").append(safeCityName)
					.append("','")
					.append(String.valueOf(records.get(0).cityID))
					.append("');");
		} else {// 失败
			js.append(safeCityName)
					.append("'].fail('")
					.append(safeCityName)
					.append("','不能找到该城市的ID');");
		}
		sendJavascript(js.toString());
	}

	/**
	 * 扫描离线地图安装包
	 */
	public void scanOfflineMap() {
		// The scan runs on a new thread, so sendJavascript is called from that thread rather than
		// the activity's.
		Thread t = new Thread() {
			@Override
			public void run() {
				int num = mOffline.scan();
				// 扫描到的安装包数量
				StringBuffer js = new StringBuffer(
						"BaiduMap.listener['scan'].win(");
				js.append(num).append(");");
				sendJavascript(js.toString());
			}
		};
		t.start();
	}

	/**
	 * 下载离线地图
	 * 
	 * @param cityId
	 */
	public void downloadOfflineMap(Integer cityId) {
		// The listener key and the argument are both the numeric id. City 5 starting successfully
		// gives BaiduMap.listener['5'].win(5);.
		StringBuffer js = new StringBuffer("BaiduMap.listener['").append(
				cityId).append("'].");
		if (mOffline.start(cityId)) {// 成功
			js.append("win(").append(cityId).append(");");
		} else {// 失败
			js.append("fail(").append(cityId).append(");");
		}
		sendJavascript(js.toString());
	}

	/**
	 * 暂停下载离线地图
	 * 
	 * @param cityId
	 */
	public void pauseDownloadOfflineMap(Integer cityId) {
		StringBuffer js = new StringBuffer("BaiduMap.listener['").append(
				cityId).append("'].");
		// Same reporting as downloadOfflineMap, keyed by the id, with pause's boolean result
		// choosing win or fail.
		if (mOffline.pause(cityId)) {// 成功
			js.append("win(").append(cityId).append(");");
		} else {// 失败
			js.append("fail(").append(cityId).append(");");
		}
		sendJavascript(js.toString());
	}

	/**
	 * 删除离线地图包
	 * 
	 * @param cityId
	 */
	public void delOfflineMap(Integer cityId) {
		StringBuffer js = new StringBuffer("BaiduMap.listener['").append(
				cityId).append("'].");
		// Same reporting as downloadOfflineMap, with remove's boolean result choosing win or fail.
		if (mOffline.remove(cityId)) {// 成功
			js.append("win(").append(cityId).append(");");
		} else {// 失败
			js.append("fail(").append(cityId).append(");");
		}
		sendJavascript(js.toString());
	}

	/**
	 * 获取离线地图包的信息
	 * 
	 * @param cityId
	 */
	public void getOfflineMapInfo(Integer cityId) {
		MKOLUpdateElement info = mOffline.getUpdateInfo(cityId);
		StringBuffer js = new StringBuffer("BaiduMap.listener['").append(
				cityId).append("'].");
		// win receives the id, escaped name, size and ratio; a null record reports fail with the
		// requested id.
		if (info != null) {// 成功
			js.append("win(").append(info.cityID).append(",'")
					.append(escapeJs(info.cityName)).append("',");
			js.append(info.size).append(",").append(info.ratio).append(");");
		} else {// 失败
			js.append("fail(").append(cityId).append(");");
		}
		sendJavascript(js.toString());
	}
}
