// Stands in for the IM library's WXAPI (outside code that can't be had).
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.YWConversationManager;

/**
 * The IM state of the logged-in account, as the library's screens and helpers reach it.
 */
public class WXAPI {

	private static final WXAPI instance = new WXAPI();

	private YWConversationManager conversationManager;

	public static WXAPI getInstance() {
		return instance;
	}

	public YWConversationManager getConversationManager() {
		return conversationManager;
	}

	/** Forgets the logged-in account. */
	public void logout() {
		conversationManager = null;
	}
}
