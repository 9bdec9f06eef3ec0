// Stands in for the IM library's ITribeConversation (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * A tribe conversation.
 */
public interface ITribeConversation extends IConversation {

	long getTribeId();

	/** true when this account does not receive the tribe's messages. */
	boolean isTribeBlocked();

	/** true when the conversation is blocked locally. */
	boolean i();

	/** The latest message. */
	YWMessage j();

	/** Acknowledges an @-message to the server. */
	void a(YWMessage message, IWxCallback callback);

	/** Acknowledges @-messages to the server. */
	void a(List<YWMessage> messages, IWxCallback callback);

	/** The callback gets who has and has not read an @-message. */
	void b(YWMessage message, IWxCallback callback);

	/**
	 * A message listener that is also told when this account left the tribe.
	 */
	interface ITribeConversationListener extends IYWMessageListener {

		void onTribeQuit(String tribeId);
	}
}
