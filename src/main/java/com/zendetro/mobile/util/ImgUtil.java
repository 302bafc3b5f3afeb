/*
 * Turns a Drawable into a Bitmap and writes a Bitmap to a file as PNG.
 */
package com.zendetro.mobile.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtil {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap rather than a copy, so recycling the result also
			// affects the drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a size, such as colours, report -1; clamping to 1 stops createBitmap
		// from throwing on zero or negative dimensions.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 保存为 PNG 文件
	 */
	public static boolean saveBitmap2file(Bitmap bitmap, String filePath) {
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			// PNG is lossless, so the quality value of 100 has no effect. The result is false when
			// compress fails, and the stream closes on both paths.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
