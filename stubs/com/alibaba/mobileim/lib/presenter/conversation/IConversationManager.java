// Stands in for the IM library's IConversationManager (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;

import java.util.Collection;

/**
 * The conversation list of an account as the IM internals reach it.
 */
public interface IConversationManager {

	void removeConversation(String conversationId);

	/** The callback gets the latest message of each conversation. */
	void getLatestConversationMessages(IWxCallback callback);

	/** Told when the total unread count changes. */
	Collection<IYWConversationUnreadChangeListener> getTotalConversationUnreadChangeListeners();

	/** null when none is set. */
	IYWSendMessageToContactInBlackListListener getSendMessageToContactInBlackListListener();
}
