// Stands in for the IM library's ICloudMessageManager (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * The cloud (roaming) messages of a conversation: the cloud setting, its password and the sync
 * of older messages.
 */
public interface ICloudMessageManager {

	/** Turns syncing messages with the cloud on or off. */
	void setCloudState(boolean enable, IWxCallback callback);

	/** The callback gets whether syncing is on. */
	void getCloudState(IWxCallback callback);

	/** Unlocks the cloud with its password. */
	void setCloudPassword(String password, IWxCallback callback);

	/**
	 * Loads older messages from the cloud into messages; the notify is told when the sync starts
	 * and ends.
	 */
	void getCloudMessages(IWxCallback callback, AutoCloudChatNotify notify, List<YWMessage> messages,
			boolean hasSuccessBatch, String nextKey, boolean isImportNewUser, boolean isOpeningChat,
			boolean hasFirstPull, boolean isLocalNextPull);

	void cancelLoadMessage(String param, Object obj, AutoCloudChatNotify notify, IWxCallback callback);

	/** Releases what the manager holds. */
	void recycleManager();
}
