// Stands in for the IM library's WxAlertDialog (outside code that can't be had).
package com.alibaba.mobileim.fundamental.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The IM screens' alert dialog.
 */
public class WxAlertDialog {

	/**
	 * Builds the IM screens' alert dialogs.
	 */
	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
