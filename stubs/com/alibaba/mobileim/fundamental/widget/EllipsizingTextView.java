// Stands in for the IM library's EllipsizingTextView (outside code that can't be had).
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A text view that ends text beyond its last line with an ellipsis.
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
