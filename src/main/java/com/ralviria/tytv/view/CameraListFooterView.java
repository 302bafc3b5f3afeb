/*
 * Footer for the camera list: a centred row with 16 dp padding that holds one line of
 * link-coloured help text.
 */
package com.ralviria.tytv.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviria.tytv.R;
import com.ralviria.tytv.util.DensityUtils;

/**
 * 摄像机列表底部：一行通往帮助页的提示
 */
public class CameraListFooterView extends LinearLayout {

	public CameraListFooterView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = DensityUtils.dp2px(context, 16);
		setPadding(padding, padding, padding, padding);
		TextView tvHelp = new TextView(context);
		tvHelp.setText(R.string.camera_list_footer_help);
		// The text only has the link colour; no click listener is attached in this class.
		tvHelp.setTextColor(getResources().getColor(R.color.text_link));
		addView(tvHelp);
	}
}
