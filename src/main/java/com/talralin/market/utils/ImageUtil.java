/*
 * Converts between dp and pixels using the screen density and reports the screen size in pixels.
 */
package com.talralin.market.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ImageUtil {

	public static int dip2px(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel: density 1.5 and 15dp give 22.5 + 0.5 = 23px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** [0]为高, [1]为宽 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.heightPixels, metrics.widthPixels };
	}
}
