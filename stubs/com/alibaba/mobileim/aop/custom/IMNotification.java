// Stands in for the IM library's IMNotification (outside code that can't be had).
package com.alibaba.mobileim.aop.custom;

import android.content.Intent;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWMessage;

import unnamed.ConversationItem;

/**
 * Notifications of new messages; the host app overrides what it customises.
 */
public class IMNotification extends BaseAdvice {

	public IMNotification(Pointcut pointcut) {
		super(pointcut);
	}

	public boolean needSound(ConversationItem conversation, YWMessage message) {
		return true;
	}

	public boolean needVibrator(ConversationItem conversation, YWMessage message) {
		return true;
	}

	/** The intent a notification opens; null opens the chat. */
	public Intent getCustomNotificationIntent(ConversationItem conversation, YWMessage message, int unReadCount) {
		return null;
	}
}
