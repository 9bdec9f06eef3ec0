// Stands in for the IM library's IMessgaeReadedCallback (outside code that can't be had).
package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.ReadTimeItem;

import java.util.List;

public interface IMessgaeReadedCallback {

    void onReadTimesNotify(ReadTimeItem readTime);

    void onReadTimesRsp(List<ReadTimeItem> readTimes, int errCode);

    void onFinishPushOfflineMsg();
}
