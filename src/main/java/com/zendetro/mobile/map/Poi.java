/*
 * Holds one map marker's data as a mutable bean: title, description, callback function name, a
 * JSON array of properties, an optional height and width, and its GeoPoint position. Getters and
 * setters store and return values without checks or copies.
 */
package com.zendetro.mobile.map;

import com.baidu.mapapi.GeoPoint;

import org.json.JSONArray;

/**
 * 地图上的标注点
 */
public class Poi {
	private String title;
	private String des;
	private String callbackFunc;
	private JSONArray property;
	/**
	 * Boxed Integer, so a height or width that was never set reads as null rather than 0, and a
	 * caller that unboxes it must check for null first.
	 */
	private Integer height;
	private Integer width;
	private GeoPoint geoPoint;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getCallbackFunc() {
		return callbackFunc;
	}

	public void setCallbackFunc(String callbackFunc) {
		this.callbackFunc = callbackFunc;
	}

	public JSONArray getProperty() {
		return property;
	}

	public void setProperty(JSONArray property) {
		this.property = property;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}
}
