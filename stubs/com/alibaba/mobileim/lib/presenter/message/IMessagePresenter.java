// Stands in for the IM library's IMessagePresenter (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.message;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

import unnamed.AccountInfo;

/**
 * Sends messages: files go up in chunks first, then the message goes out.
 */
public interface IMessagePresenter {

	void sendP2PChunkMessage(AccountInfo account, String toId, YWMessage message, long timeout, IWxCallback callback);

	void sendTribeChunkMessage(AccountInfo account, long tribeId, YWMessage message, IWxCallback callback);

	/** Answers an automatic-reply request. */
	void sendAutoReplyRsp(AccountInfo account, YWMessage message, long timeout, IWxCallback callback);
}
