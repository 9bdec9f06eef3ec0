// Stands in for the IM library's YWConversationManager (outside code that can't be had).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

import java.util.List;

import unnamed.ConversationItem;

/**
 * The conversations of the logged-in account: lookup, creation, unread counts and listeners.
 */
public abstract class YWConversationManager implements IYWConversationService {

	/** The conversations of the account, the latest first. */
	public abstract List<ConversationItem> getConversationList();

	/** The tribe conversation of a tribe; null when there is none. */
	public abstract ConversationItem getConversation(long tribeId);

	public abstract ConversationItem getConversationById(String conversationId);

	/** The P2P conversation with a user of this app; null when there is none. */
	public abstract ConversationItem getConversationByUserId(String userId);

	public abstract ConversationCreater getConversationCreater();

	public abstract void deleteConversation(ConversationItem conversation);

	public abstract int getAllUnreadCount();

	public abstract void addConversationListener(IYWConversationListener listener);

	public abstract void removeConversationListener(IYWConversationListener listener);

	/**
	 * Finds or creates conversations.
	 */
	public interface ConversationCreater {

		ConversationItem a(String conversationId, YWConversationType type);

		/** The P2P conversation with a user of this app. */
		ConversationItem a(String userId);

		ConversationItem a(IYWContact contact);

		ConversationItem a(EServiceContact contact);

		/** The tribe conversation of a tribe. */
		ConversationItem a(long tribeId);
	}
}
