// Stands in for the IM library's IMChattingPageUI (outside code that can't be had).
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWMessage;

import unnamed.ConversationItem;

/**
 * Look of the chat page; the host app overrides what it customises. The defaults keep the page's
 * own title and bubbles.
 */
public class IMChattingPageUI extends BaseAdvice {

	public IMChattingPageUI(Pointcut pointcut) {
		super(pointcut);
	}

	/** A title view to use instead of the page's own; null keeps the default. */
	public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
			ConversationItem conversation) {
		return null;
	}

	public boolean needHideTitleView(Fragment fragment, ConversationItem conversation) {
		return false;
	}

	/**
	 * The background of a message bubble: 0 keeps the default bubble, -1 shows no background, any
	 * other value is a drawable or colour resource id.
	 */
	public int getMsgBackgroundResId(ConversationItem conversation, YWMessage message, boolean isReceive) {
		return 0;
	}
}
