/*
 * Runs map calls from the page on the main thread. Each Message carries a call code in what and
 * the call's arguments as a JSONArray in obj. handleMessage reads the arguments by position and
 * forwards them to the matching MapActivity method. A short or mistyped argument array ends in a
 * logged JSONException, and unknown codes fall through to the default branch and do nothing.
 */
package com.zendetro.mobile.map;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.MapActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 在主线程执行页面对地图的调用：what 为调用，obj 为参数（JSONArray）
 */
public class MapHandler extends Handler {
	/**
	 * Call codes compared against Message.what; a sender must post exactly these numbers, so
	 * renumbering one changes which MapActivity method that sender reaches.
	 */
	public static final int SHOW_MAP = 1;
	public static final int CLOSE_MAP = 2;
	public static final int MARK_POINTS = 3;
	public static final int CLEAR_OVERLAYS = 4;
	public static final int GET_LOCATION = 5;
	public static final int SEARCH_CITY_ID = 6;
	public static final int DOWNLOAD_OFFLINE_MAP = 7;
	public static final int PAUSE_DOWNLOAD_OFFLINE_MAP = 8;
	public static final int DEL_OFFLINE_MAP = 9;
	public static final int GET_OFFLINE_MAP_INFO = 10;
	public static final int SCAN_OFFLINE_MAP = 11;

	private MapActivity activity;

	public MapHandler(MapActivity activity) {
		// Binding to the main looper, rather than the constructing thread's looper, is what puts
		// every MapActivity call on the UI thread, whichever thread posts the message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A missing or non-array obj becomes an empty array. Calls that take no arguments still
		// run, and calls that need arguments throw JSONException at their first get, which is
		// caught below.
		JSONArray args = msg.obj instanceof JSONArray ? (JSONArray) msg.obj : new JSONArray();
		try {
			switch (msg.what) {
				case SHOW_MAP:
					// SHOW_MAP needs integers at indexes 0 to 4. Indexes 5 and 7 may be JSON null
					// and are then passed as Java null; index 6 goes through optJSONObject, which
					// yields null when it is absent or not an object.
					activity.showMap(args.getInt(0), args.getInt(1), args.getInt(2), args.getInt(3), args.getInt(4),
							args.isNull(5) ? null : args.getString(5), args.optJSONObject(6),
							args.isNull(7) ? null : args.getString(7));
					break;
				case CLOSE_MAP:
					activity.closeMap();
					break;
				case MARK_POINTS:
					activity.markPoints(args);
					break;
				case CLEAR_OVERLAYS:
					activity.clearOverlays(args.getInt(0));
					break;
				case GET_LOCATION:
					activity.getLocation(args.isNull(0) ? null : args.getString(0));
					break;
				case SEARCH_CITY_ID:
					activity.searchCityId(args.getString(0));
					break;
				case DOWNLOAD_OFFLINE_MAP:
					activity.downloadOfflineMap(args.getInt(0));
					break;
				case PAUSE_DOWNLOAD_OFFLINE_MAP:
					activity.pauseDownloadOfflineMap(args.getInt(0));
					break;
				case DEL_OFFLINE_MAP:
					activity.delOfflineMap(args.getInt(0));
					break;
				case GET_OFFLINE_MAP_INFO:
					activity.getOfflineMapInfo(args.getInt(0));
					break;
				case SCAN_OFFLINE_MAP:
					activity.scanOfflineMap();
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			// The whole argument array is logged so a bad call can be traced; that call is dropped
			// and the handler keeps serving later messages.
			Log.e(MapHandler.class.getCanonicalName(), "参数错误：" + args, e);
		}
	}
}
