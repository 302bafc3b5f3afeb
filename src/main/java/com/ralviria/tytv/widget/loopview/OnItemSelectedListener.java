/*
 * Callback that LoopView calls with the index it has settled on, only when that index differs from
 * the last one.
 */
package com.ralviria.tytv.widget.loopview;

public interface OnItemSelectedListener {
	void onItemSelected(int index);
}
