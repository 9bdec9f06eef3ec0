// Stands in for the IM library's IYWSendMessageToContactInBlackListListener (outside code that can't
// be had).
package com.alibaba.mobileim.conversation;

import unnamed.ConversationItem;

/**
 * Decides whether a message to a blacklisted contact is still sent.
 */
public interface IYWSendMessageToContactInBlackListListener {

	/** true sends the message anyway; false drops it. */
	boolean sendMessageToContactInBlackList(ConversationItem conversation, YWMessage message);
}
