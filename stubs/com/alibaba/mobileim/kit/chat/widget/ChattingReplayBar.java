// Stands in for the IM library's ChattingReplayBar (outside code that can't be had).
package com.alibaba.mobileim.kit.chat.widget;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The input bar of the chat page.
 */
public class ChattingReplayBar extends LinearLayout {

	private final EditText input;

	public ChattingReplayBar(Context context) {
		super(context);
		input = new EditText(context);
		addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/** Puts the cursor into the input and shows the keyboard. */
	public void b() {
		input.requestFocus();
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
