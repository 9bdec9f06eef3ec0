// Stands in for the IM library's IYWConversationService (outside code that can't be had).
package com.alibaba.mobileim.conversation;

import unnamed.ConversationItem;

/**
 * The conversations of the logged-in account.
 */
public interface IYWConversationService {

	/** The P2P conversation with a user of an app; null when there is none. */
	ConversationItem getConversationByUserId(String userId, String appKey);

	/** Marks every message of the conversation read. */
	void markReaded(ConversationItem conversation);
}
