// Stands in for the IM library's IMConversationListUI (outside code that can't be had).
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * Look of the conversation list; the host app overrides what it customises. The defaults keep the
 * list's own title, progress bar and network warning.
 */
public class IMConversationListUI extends BaseAdvice {

	public IMConversationListUI(Pointcut pointcut) {
		super(pointcut);
	}

	/** A title view to use instead of the list's own; null keeps the default. */
	public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater) {
		return null;
	}

	public void setCustomTitleProgressBar(Fragment fragment, View titleView, boolean inProgress) {
	}

	/** true hides the network-disconnected banner. */
	public boolean needHideNullNetWarn(Fragment fragment) {
		return false;
	}

	public boolean needHideTitleView(Fragment fragment) {
		return false;
	}

	public void onResume(Fragment fragment) {
	}

	public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
	}

	public void onDestroy(Fragment fragment) {
	}
}
