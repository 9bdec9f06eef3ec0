// Stands in for the IM library's AutoCloudChatNotify (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.model.message.Message;

import java.util.List;

/**
 * Told when a cloud (roaming) message sync of a conversation starts and ends.
 */
public interface AutoCloudChatNotify {

	void onStartAutoSync(IWxCallback callback);

	/** The sync ended with this code (0 success) and these messages (null on failure). */
	void onFinishSync(String conversationId, int resultCode, List<Message> messages, IWxCallback callback);
}
