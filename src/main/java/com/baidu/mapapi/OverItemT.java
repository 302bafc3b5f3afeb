/*
 * Turns a JSON array of points into map markers and draws each point's title in blue. When the
 * connected flag is set, it also draws a red line through the points in list order. The
 * constructor parses each point into two parallel lists, OverlayItem for the map and Poi for
 * bubble data, then calls populate so the base class reads items through size and createItem.
 * Tapping a marker fills and shows the bubble that MapActivity keeps in a static field, and can
 * wire the bubble's click to a JavaScript callback; any map tap hides the bubble first.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetro.mobile.map.Poi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于标注点
 * 
 */
class OverItemT extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private List<Poi> poiList = new ArrayList<Poi>();
	private Drawable marker;
	private MapActivity mContext;
	/**
	 * 是否存在上下文联系;即是否经过各个地址时,需要划上一条线
	 */
	private Boolean connected;

	/**
	 * Each point needs latitude, longitude, title and des. callbackFunc, property, height and
	 * width are optional and stay null when absent or of the wrong type.
	 */
	public OverItemT(Drawable marker, JSONArray poi, Boolean connected,
			MapActivity context) {
		// boundCenterBottom anchors the marker's bottom centre on its coordinate.
		super(boundCenterBottom(marker));
		this.marker = marker;
		mContext = context;
		this.connected = connected;
		// A bad required field ends parsing at that point: earlier points are kept, that one and
		// all later ones are dropped, and only a log line records it.
		try {
			if (poi.length() > 0) {
				for (int i = 0; i < poi.length(); i++) {
					JSONObject point = poi.getJSONObject(i);
					double latitude = point.getDouble("latitude");
					double longitude = point.getDouble("longitude");
					String title = point.getString("title");
					String des = point.getString("des");
					String callbackFunc = null;
					try {
						callbackFunc = point.getString("callbackFunc");
					} catch (Exception e) {

					}
					JSONArray property = null;
					try {
						property = point.getJSONArray("property");
					} catch (Exception e) {
					}
					Integer height = null;
					try {
						height = point.getInt("height");
					} catch (Exception e) {

					}
					Integer width = null;
					try {
						width = point.getInt("width");
					} catch (Exception e) {

					}
					Poi pi = new Poi();
					pi.setCallbackFunc(callbackFunc);
					pi.setDes(des);
					pi.setHeight(height);
					pi.setTitle(title);
					pi.setWidth(width);
					pi.setProperty(property);

					// 百度标注
					GeoPoint p = new GeoPoint((int) (latitude * 1e6),
							(int) (longitude * 1e6));
					pi.setGeoPoint(p);
					poiList.add(pi);
					// poiList and mGeoList grow together, so one index addresses the same point in
					// both.
					mGeoList.add(new OverlayItem(p, title, des));

				}
			}

		} catch (Exception e) {
			Log.e(OverItemT.class.getCanonicalName(), "数据错误");
		}

		// 首先需要在这个类中调用一次 此方法;
		// 如果是要进行标注,那么这个方法中会调用自动调用重写的createItem方法
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// 如果需要连线,依次连接各个节点
		Paint paint = null;
		Path path = null;
		if (this.connected) {
			paint = new Paint(); // 建立画笔
			paint.setColor(Color.RED);
			paint.setDither(true); // 获取更清晰的图像采样
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND); // 设置外边缘
			paint.setStrokeCap(Paint.Cap.ROUND); // 形状
			paint.setStrokeWidth(4); // 宽度
			path = new Path();
		}
		// 当前activity对应的投影
		Projection projection = mapView.getProjection();
		for (int index = 0; index <= size() - 1; index++) {
			OverlayItem overLayItem = getItem(index);
			// 获取title
			String title = overLayItem.getTitle();
			// 把经纬度变为本地坐标
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			// 文字标注
			Paint paintText = new Paint();
			paintText.setColor(Color.BLUE);
			paintText.setTextSize(15);
			// Titles start 30 px left of the projected point, on its baseline.
			canvas.drawText(title, point.x - 30, point.y, paintText);

			// path:
			if (connected) {
				// The path starts at item 0 and joins each later item in list order: two points
				// give one segment, and one point draws nothing.
				if (index == 0) {
					path.moveTo(point.x, point.y);
				} else {
					path.lineTo(point.x, point.y);
				}
			}
		}
		if (connected) {
			canvas.drawPath(path, paint);
		}
		// The base draw runs after the text and line, so markers are painted on top of them.
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(marker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected boolean onTap(final int index) {
		// Focus is set for every tapped marker. The bubble is refilled only when des is non-blank,
		// and the tap is reported as handled either way.
		setFocus(mGeoList.get(index));
		GeoPoint pt = mGeoList.get(index).getPoint();
		int popTxtId = mContext.getResources().getIdentifier("popTxt", "id",
				mContext.getActivity().getPackageName());
		TextView popTxt = ((TextView) MapActivity.popView
				.findViewById(popTxtId));

		// 自定义的点击的数据POI
		Poi poi = poiList.get(index);
		if (poi.getDes() != null && !poi.getDes().trim().equals("")) {
			// 设置回调函数
			if (poi.getCallbackFunc() != null) {
				// The callback is called as name(latE6, lonE6, 'title', 'des'[, property]), e.g.
				// onPick(39915000,116404000,'A','B'). Coordinates stay E6 integers, and the
				// property array is appended as its JSON text.
				MapActivity.popView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Poi p = poiList.get(index);
						StringBuffer js = new StringBuffer(p.getCallbackFunc());
						js.append("(")
								.append(p.getGeoPoint().getLatitudeE6())
								.append(",");
						js.append(p.getGeoPoint().getLongitudeE6());
						js.append(",'").append(MapActivity.escapeJs(p.getTitle())).append("','")
								.append(MapActivity.escapeJs(p.getDes())).append("'");
						if (p.getProperty() != null) {
							js.append(",").append(p.getProperty());
						}
						js.append(");");
						mContext.sendJavascript(js.toString());
					}
				});
			} else {
				MapActivity.popView.setOnClickListener(null);
			}

			// 设置标注气泡
			popTxt.setText(poi.getDes());
			// 设置气泡大小
			Integer height = ViewGroup.LayoutParams.WRAP_CONTENT;
			Integer width = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (poi.getHeight() != null) {
				height = poi.getHeight();
			}
			if (poi.getWidth() != null) {
				width = poi.getWidth();
			}
			// 设置高度
			ViewGroup.LayoutParams layoutParams = popTxt.getLayoutParams();
			layoutParams.height = height;
			layoutParams.width = width;
			// The bubble is anchored at the tapped GeoPoint with bottom-centre gravity.
			MapActivity.mapView
					.updateViewLayout(MapActivity.popView,
							new MapView.LayoutParams(width, height, pt,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			MapActivity.popView.setVisibility(View.VISIBLE);
		}
		return true;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		// Every map tap hides the bubble first; whether the tap is consumed comes from the base
		// class.
		MapActivity.popView.setVisibility(View.GONE);
		return super.onTap(point, mapView);
	}
}
