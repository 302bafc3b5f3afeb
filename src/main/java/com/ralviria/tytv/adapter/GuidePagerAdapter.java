/*
 * Pager adapter over a fixed list of prepared views. Showing a page adds its view to the
 * container, and destroying the page detaches the same view, so each view is reused rather than
 * rebuilt.
 */
package com.ralviria.tytv.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页：每页一个给定的 View
 */
public class GuidePagerAdapter extends PagerAdapter {
	private List<View> viewList;

	public GuidePagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, because instantiateItem returns the view as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
