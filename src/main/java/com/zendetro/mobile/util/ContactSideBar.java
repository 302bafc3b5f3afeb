/*
 * Draws the letters A to Z evenly down the view's height. On a press or drag it maps the touch's y
 * to a letter and scrolls the ListView given through setListView to that letter's position. The
 * jump happens only when the list's adapter implements SectionIndexer; otherwise touches are
 * consumed and nothing moves.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 联系人列表旁的 A-Z 索引条：按下字母时列表跳到该字母的第一个联系人
 */
public class ContactSideBar extends View {
	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;

	public ContactSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x42, 0x42, 0x42));
		// 12 dp scaled by the screen density to get a pixel text size.
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Example: on a 520 px tall bar each letter gets 20 px, so y = 130 gives 130 / 520 ×
			// 26 = 6.5, truncated to 6, the letter G.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// Clamping covers drags above the top or below the bottom, where y is negative or past
			// the height.
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (listView != null && listView.getAdapter() instanceof SectionIndexer) {
				// The char widens to its character code (G is 71), so the adapter's
				// getPositionForSection receives letter codes, not indexes 0 to 25.
				int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(LETTERS[index]);
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		}
		// True for every action keeps the following MOVE events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Centres each glyph in its slot: ascent is negative, so subtracting half of ascent
			// plus descent lowers the baseline to sit below the slot's middle.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, step * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
