/*
 * List adapter that shows each camera in the given list as one centred TextView with its device
 * name. Row views are recycled, and positions double as item ids.
 */
package com.ralviria.tytv.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviria.tytv.bean.CameraBean;
import com.ralviria.tytv.util.DensityUtils;

import java.util.List;

/**
 * 选择摄像机列表：每行显示摄像机名称
 */
public class CameraSelectAdapter extends BaseAdapter {
	private Context context;
	private List<CameraBean> cameraBeanList;

	public CameraSelectAdapter(Context context, List<CameraBean> cameraBeanList) {
		this.context = context;
		this.cameraBeanList = cameraBeanList;
	}

	@Override
	public int getCount() {
		return cameraBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return cameraBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the slot and not the camera when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on every recycled view coming from this adapter as a bare TextView; a
		// new one, with 16 sp text and 12 dp padding, is built only when nothing is recycled.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(16);
			int padding = DensityUtils.dp2px(context, 12);
			textView.setPadding(padding, padding, padding, padding);
		}
		textView.setText(cameraBeanList.get(position).getDevName());
		return textView;
	}
}
