/*
 * Moves the Cordova web view out of the layout DroidGap built and into a full-size RelativeLayout,
 * so views later added to getRoot() can be layered over the page.
 */
package com.zendetro.mobile.util;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.apache.cordova.DroidGap;

/**
 * 宿主页面：根布局为 RelativeLayout，里面是网页，地图等控件可以叠加在网页之上
 */
public class CustomizedLayoutActivity extends DroidGap {
	private RelativeLayout root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new RelativeLayout(this);
		((ViewGroup) appView.getParent()).removeView(appView);
		root.addView(appView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}

	public RelativeLayout getRoot() {
		return root;
	}
}
