/*
 * Converts dp to pixels, adding 0.5 so the cast rounds: 3 dp at density 1.5 is 4.5, plus 0.5 gives
 * 5.
 */
package com.zendetro.mobile.util;

import android.content.Context;

public class DensityUtil {
	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
