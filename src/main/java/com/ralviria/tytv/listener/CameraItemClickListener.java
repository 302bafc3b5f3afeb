/*
 * Callbacks for a click on a camera item or its settings control.
 */
package com.ralviria.tytv.listener;

import android.view.View;

/**
 * item点击事件的监听器
 */
public interface CameraItemClickListener {
	void onCameraItemClickListener(View v, int position);

	void onCameraSettingClickListener(View v, int position);
}
