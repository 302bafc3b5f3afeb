/*
 * Generic item and item-settings click callbacks carrying the position, item and view.
 */
package com.ralviria.tytv.listener;

import android.view.View;

public interface OnItemClickListener<T> {
	public void onItemClick(int position, T cameraInfo, View view);

	public void onItemSettingClick(int position, T cameraInfo, View view);
}
