// Stands in for the IM library's IP2PMessageCallback (outside code that can't be had).
package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;

import java.util.List;
import java.util.Map;

public interface IP2PMessageCallback {

    boolean onPushMessage(String peer, List<MessageItem> messages, boolean isLatest);

    boolean onPushMessages(Map<String, List<MessageItem>> messages, boolean isLatest);

    boolean onPushSyncContactMsg(String peer, MessageItem message, boolean isLatest);

    void onInputStatus(byte status, String peer);

    void onReadTime(String peer, int readTime);

    void onReadTimes(List<ReadTimeItem> readTimes, boolean isLatest);

    void onMsgFilter(long msgId, String peer);

    void onMsgSecurity(long msgId, String peer, List<String> tips, int level);

    void onMsgReallyReaded(List<IMsg> messages, String peer);

    void onNeedAuthCheck(long msgId, String toId, String account);

    void onConversationAccountChanged(String toId);
}
