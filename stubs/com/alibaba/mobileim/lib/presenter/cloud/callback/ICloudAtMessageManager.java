// Stands in for the IM library's ICloudAtMessageManager (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.cloud.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.cloud.AutoCloudChatNotify;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;

import java.util.List;

/**
 * The cloud @-messages of a tribe conversation.
 */
public interface ICloudAtMessageManager extends ICloudMessageManager {

	void getCloudAtMessages(IWxCallback callback, AutoCloudChatNotify notify, List<YWMessage> messages,
			boolean hasSuccessBatch, String sessionId, int pageSize, boolean isOpeningChat,
			boolean saveForLoadMore, boolean isLocalNextPull);

	void getCloudAtMessages(IWxCallback callback, List<YWMessage> messages, String sessionId, int pageSize,
			boolean isOpeningChat, int startIndex);

	void getCloudAtMessages(IWxCallback callback, List<YWMessage> messages, String sessionId, int mode,
			boolean isOpeningChat, int startIndex, int pageSize);
}
