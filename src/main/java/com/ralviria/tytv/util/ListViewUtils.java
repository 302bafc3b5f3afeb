/*
 * Sets a ListView's height to fit its rows. Each row view is built from the adapter, measured with
 * no limits and summed, and the dividers are added to form the layout height.
 */
package com.ralviria.tytv.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

	/**
	 * 按所有行的高度设置 ListView 的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		setListViewHeightBasedOnChildrenWithTimes(listView, adapter == null ? 0 : adapter.getCount());
	}

	/**
	 * 按前 times 行的高度设置 ListView 的高度
	 */
	public static void setListViewHeightBasedOnChildrenWithTimes(ListView listView, int times) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// A times value larger than the row count is capped; zero or a negative value measures no
		// rows and gives height 0.
		int count = Math.min(times, adapter.getCount());
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			// Unspecified specs let each row report its natural height, whatever the list's width.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so 3 rows of 50 px with 2 px dividers give 150 + 4 =
		// 154.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0);
		listView.setLayoutParams(params);
	}
}
