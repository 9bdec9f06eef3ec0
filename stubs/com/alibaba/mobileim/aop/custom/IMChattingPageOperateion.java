// Stands in for the IM library's IMChattingPageOperateion (outside code that can't be had).
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWMessage;

import unnamed.ConversationItem;

/**
 * Actions on the chat page; the host app overrides what it customises.
 */
public class IMChattingPageOperateion extends BaseAdvice {

	public IMChattingPageOperateion(Pointcut pointcut) {
		super(pointcut);
	}

	/** A view to show for a link message instead of the plain text; null keeps the text. */
	public View getCustomUrlView(Fragment fragment, YWMessage message, String url, ConversationItem conversation) {
		return null;
	}

	/** true when the link tap is handled here. */
	public boolean onUrlClick(Fragment fragment, YWMessage message, String url, ConversationItem conversation) {
		return false;
	}

	/** Text sent when the chat opens; null sends nothing. */
	public String messageToSendWhenOpenChatting(Fragment fragment, ConversationItem conversation) {
		return null;
	}

	/** The view of a custom message; null shows its plain content. */
	public View getCustomMessageView(Fragment fragment, YWMessage message) {
		return null;
	}

	public void onCustomMessageClick(Fragment fragment, YWMessage message) {
	}

	/** A tap on the head of a message's author (the user's own head too). */
	public void onUserHeadClick(Fragment fragment, String userId) {
	}
}
