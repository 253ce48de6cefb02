/*
 * Converts between dp and pixels using the display density, and measures the status bar.
 */
package com.zalbetix.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/**
 * dp / px conversions.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, which truncates to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** The status bar's height in dp. */
	public static int getStatusBarHeightDp(Activity activity) {
		int px = 0;
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			px = activity.getResources().getDimensionPixelSize(id);
		}
		// When the system dimen is missing or zero, the top of the visible window frame is used
		// instead.
		if (px <= 0) {
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			px = frame.top;
		}
		return px2dip(activity, px);
	}
}
