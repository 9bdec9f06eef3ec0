// Stands in for the IM library's DensityUtil (outside code that can't be had).
package com.alibaba.mobileim.appmonitor.tiptool;

import android.content.Context;

/**
 * Converts dp to pixels.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
