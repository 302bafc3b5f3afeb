/*
 * ImageView that clips its drawing to a rounded rectangle with 8 dp corners. The path is rebuilt
 * on every draw, so a change of size takes effect at once.
 */
package com.ralviria.tytv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundAngleImageView extends ImageView {
	private final Path path = new Path();
	private final float radius;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Fixed at construction from screen density, for example 24 px at density 3.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		// Saving and restoring around super.onDraw limits the clip to the image, so later drawing
		// on the same canvas is not clipped.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
