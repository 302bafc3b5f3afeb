/*
 * Wheel picker that draws a list of strings around a centre band and snaps to one item. Position
 * is kept as a single float offset in pixels. Drags change it directly through the
 * GestureDetector, flings hand it to a Scroller that computeScroll follows, and settle rounds it
 * to a whole item and fires the listener when the index changes. Looping wraps indices by the item
 * count; without looping, the offset is clamped between the first and last item.
 */
package com.ralviria.tytv.widget.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动，停下时对齐到一项并回调 onItemSelected
 */
public class LoopView extends View {
	/**
	 * The measured height holds five rows, and the centre row is the selected one.
	 */
	private static final int VISIBLE_COUNT = 5;

	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private List<String> items = new ArrayList<String>();
	private boolean loop = true;
	private float itemHeight;
	// 滚动的距离（像素），第 0 项居中时为 0
	private float offset;
	/**
	 * Stays -1 until a position is set, so the first settle after that reports whatever index it
	 * lands on.
	 */
	private int selectedIndex = -1;
	private OnItemSelectedListener listener;

	public LoopView(Context context) {
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		selectedPaint.setColor(Color.rgb(0x31, 0x31, 0x31));
		selectedPaint.setTextSize(18 * density);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		otherPaint.setColor(Color.rgb(0xaf, 0xaf, 0xaf));
		otherPaint.setTextSize(16 * density);
		otherPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.rgb(0xd0, 0xd0, 0xd0));
		itemHeight = 40 * density;
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops any running fling, so the finger takes over from the current
				// offset.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one, so dragging upward
				// raises the offset and moves to later items.
				setOffset(offset + distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated so that a downward fling lowers the offset; the bounds are
				// the same as those setOffset uses.
				scroller.fling(0, (int) offset, 0, (int) -velocityY, 0, 0, (int) minOffset(), (int) maxOffset());
				// The predicted end is rounded to a whole row: an end of 130 px with 40 px rows
				// gives round(3.25) = 3, so 120 px.
				int end = Math.round(scroller.getFinalY() / itemHeight) * (int) itemHeight;
				scroller.setFinalY(end);
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	public void setItems(List<String> items) {
		this.items = items;
		invalidate();
	}

	public void setNotLoop() {
		loop = false;
	}

	public void setInitPosition(int position) {
		// Item 0 centred means offset 0, so an index maps to index times the row height; this step
		// does no clamping and no callback.
		offset = position * itemHeight;
		selectedIndex = position;
		invalidate();
	}

	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows of height, for example 200 px with 40 px rows, within the parent's
		// limits; the width takes what the parent offers.
		int height = resolveSize((int) (itemHeight * VISIBLE_COUNT), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// On release with no fling running, snap now; when a fling is running, computeScroll snaps
		// once it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			settle();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each animation frame copies the scroller position into the clamped offset.
			setOffset(scroller.getCurrY());
			if (scroller.isFinished()) {
				settle();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (items.isEmpty()) {
			return;
		}
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		// Starts one row above the top visible row and draws eight rows, so rows cut off at either
		// edge still appear: offset 85 px with 40 px rows gives first = 2 - 2 - 1 = -1, rows -1 to
		// 6.
		int first = (int) Math.floor(offset / itemHeight) - VISIBLE_COUNT / 2 - 1;
		for (int i = first; i <= first + VISIBLE_COUNT + 2; i++) {
			// Looping maps out-of-range rows back into the list, for example -1 with 5 items
			// becomes 4; without looping, such rows are skipped.
			int index = loop ? ((i % items.size()) + items.size()) % items.size() : i;
			if (index < 0 || index >= items.size()) {
				continue;
			}
			// Row i sits i rows below the centre, moved up by the offset.
			float y = centerY + i * itemHeight - offset;
			// Only a row whose centre lies within half a row of the view centre gets the larger,
			// darker paint.
			Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? selectedPaint : otherPaint;
			// Subtracting the average of ascent and descent centres the glyphs vertically on y.
			canvas.drawText(items.get(index), centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	private float minOffset() {
		// Looping allows about half the int range each way, which keeps the offset inside the int
		// values that fling is given.
		return loop ? Integer.MIN_VALUE / 2 : 0;
	}

	private float maxOffset() {
		// Without looping, the offset stops at the last item; with no items, the maximum is 0.
		return loop ? Integer.MAX_VALUE / 2 : Math.max(0, (items.size() - 1) * itemHeight);
	}

	private void setOffset(float value) {
		offset = Math.max(minOffset(), Math.min(maxOffset(), value));
		invalidate();
	}

	/**
	 * 对齐到最近的一项，选中项变化时回调
	 */
	private void settle() {
		if (items.isEmpty()) {
			return;
		}
		// Rounds to the nearest row: offset 130 px with 40 px rows gives 3 and snaps to 120 px.
		int position = Math.round(offset / itemHeight);
		setOffset(position * itemHeight);
		// Reduced by the item count even without looping, where the clamped offset already keeps
		// the position in range.
		int index = ((position % items.size()) + items.size()) % items.size();
		// The listener fires only on a change, so settling on the same item twice reports it once.
		if (index != selectedIndex) {
			selectedIndex = index;
			if (listener != null) {
				listener.onItemSelected(index);
			}
		}
	}
}
