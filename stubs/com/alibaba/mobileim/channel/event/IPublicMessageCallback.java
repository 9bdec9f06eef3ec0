// Stands in for the IM library's IPublicMessageCallback (outside code that can't be had).
package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;

import java.util.List;
import java.util.Map;

public interface IPublicMessageCallback {

    boolean onPushPublicMessage(String peer, List<MessageItem> messages, boolean isLatest);

    boolean onPushPublicMessages(Map<String, List<MessageItem>> messages, boolean isLatest);

    void onPublicReadTime(String peer, int readTime);

    void onPublicReadTimes(List<ReadTimeItem> readTimes, boolean isLatest);
}
