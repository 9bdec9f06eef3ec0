// Stands in for the IM library's PointCutEnum (outside code that can't be had).
package com.alibaba.mobileim.aop;

/**
 * The places in the IM screens that consult an advice bound by the host app.
 */
public enum PointCutEnum {
	/** Chat page look: title, bubbles, head images (IMChattingPageUI). */
	CHATTING_FRAGMENT_UI_POINTCUT,
	/** Chat page actions: links, custom messages, opening message (IMChattingPageOperateion). */
	CHATTING_FRAGMENT_OPERATION_POINTCUT,
	/** Conversation list look: title, network warning (IMConversationListUI). */
	CONVERSATION_FRAGMENT_UI_POINTCUT,
	/** Conversation list actions: item clicks (IMConversationListOperation). */
	CONVERSATION_FRAGMENT_OPERATION_POINTCUT,
	/** Message notifications: sound, vibration, click intent (IMNotification). */
	NOTIFICATION_POINTCUT
}
