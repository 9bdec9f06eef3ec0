// Stands in for the IM library's WxChattingActvity (outside code that can't be had).
package com.alibaba.mobileim.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.kit.chat.ChattingFragment;

/**
 * The chat screen: shows a ChattingFragment with the intent's extras as its arguments.
 */
public class WxChattingActvity extends FragmentActivity {

	private boolean visible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			ChattingFragment fragment = new ChattingFragment();
			fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras()));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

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
