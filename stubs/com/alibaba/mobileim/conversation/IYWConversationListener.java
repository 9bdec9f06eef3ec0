// Stands in for the IM library's IYWConversationListener (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * Told when the conversation list changes (new messages, unread counts).
 */
public interface IYWConversationListener {

	void onItemUpdated();
}
