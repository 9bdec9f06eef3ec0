package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * A conversation as the chat screens, the conversation list and the host app see it.
 */
public abstract class ConversationItem {

	public abstract String getConversationId();

	public abstract YWConversationType getConversationType();

	/** The other side: a ConversationContent or a TribeConversationWrapper. */
	public abstract ConversationAction getConversationBody();

	public abstract MessageLoader getMessageLoader();

	public abstract MessageSender getMessageSender();

	public abstract YWMessage getLastMessage();

	/** The latest message's summary, as the conversation keeps and stores it ("[图片]" for a picture). */
	public abstract String getLatestContent();

	public abstract int getUnreadCount();

	/** Tells the other side that the messages up to this one have been read. */
	public abstract void sendReadConfirm(YWMessage message, IWxCallback callback);

	/**
	 * The messages of a conversation, newest last. The load methods return the messages held so far
	 * and call the callback once more have been loaded.
	 */
	public interface MessageLoader {

		List<YWMessage> loadMessage(int count, IWxCallback callback);

		void loadMoreMessage(int count, IWxCallback callback);

		/** The messages around one message: initCount at first, at most maxCount. */
		List<YWMessage> loadMsgContext(YWMessage message, int initCount, int maxCount, IWxCallback callback);

		void deleteMessage(YWMessage message);

		void deleteAllMessage();

		void addMessageListener(IYWMessageListener listener);

		void removeMessageListener(IYWMessageListener listener);
	}

	public interface MessageSender {

		void sendMessage(YWMessage message, long timeout, IWxCallback callback);
	}
}
