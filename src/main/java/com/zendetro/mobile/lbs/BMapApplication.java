/*
 * Creates the map engine once at app start, held in a public field.
 */
package com.zendetro.mobile.lbs;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

/**
 * 地图应用：持有全局唯一的地图引擎
 */
public class BMapApplication extends Application {
	public BMapManager mBMapMan = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mBMapMan = new BMapManager(this);
	}
}
