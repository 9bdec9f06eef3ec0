// Stands in for the IM library's ToastHelper (outside code that can't be had).
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public class ToastHelper {

	public static void a(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
