// Stands in for the IM library's IYWConversationUnreadChangeListener (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * Told when an unread count changed.
 */
public interface IYWConversationUnreadChangeListener {

	void onUnreadChange();
}
