/*
 * Map overlay that answers every tap by asking the activity's search object to reverse-geocode the
 * tapped point.
 */
package com.baidu.mapapi;

/**
 * 接收地图点击的图层：点击处的地址经反向地理编码后由 MapActivity 告知页面
 */
public class GetOverlay extends Overlay {
	private MapActivity activity;

	public GetOverlay(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		activity.getmSearch().reverseGeocode(point);
		return true;
	}
}
