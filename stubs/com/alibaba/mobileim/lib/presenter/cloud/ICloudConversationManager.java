// Stands in for the IM library's ICloudConversationManager (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

import unnamed.ConversationItem;

/**
 * The recent messages of many conversations from the cloud.
 */
public interface ICloudConversationManager {

	/** Loads the recent messages of these conversations; type 0 all, 1 the unread ones. */
	void loadRecentMessage(int type, List<ConversationItem> conversations, IWxCallback callback);
}
