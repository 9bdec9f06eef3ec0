// Stands in for the IM library's WxChattingActvity (outside code that can't be had).
package com.alibaba.mobileim.ui;

import android.support.v4.app.FragmentActivity;

/**
 * The chat screen.
 */
public class WxChattingActvity extends FragmentActivity {

	private boolean visible;

	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	protected void onPause() {
		visible = false;
		super.onPause();
	}

	/** true while the screen is in front. */
	public boolean isVisible() {
		return visible;
	}
}
