// Stands in for the IM library's IConversation (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.conversation.YWConversationType;

/**
 * A conversation as the IM internals handle it.
 */
public interface IConversation {

	String getConversationId();

	YWConversationType getConversationType();

	/** The name the conversation list shows. */
	String getConversationName();

	/** The author of the latest message. */
	String getLatestAuthorId();

	String getLatestAuthorName();

	boolean isP2PConversation();

	/** Tells the other side this account is typing, speaking or stopped. */
	void sendInputStatus(WXType.WXInpuState state);

	/**
	 * The conversation list a conversation belongs to; told when the conversation changed.
	 */
	interface IConversationListListener {

		void onItemUpdated();
	}
}
