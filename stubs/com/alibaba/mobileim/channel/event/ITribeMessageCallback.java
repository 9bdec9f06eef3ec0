// Stands in for the IM library's ITribeMessageCallback (outside code that can't be had).
package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;

import java.util.List;

public interface ITribeMessageCallback {

    boolean onTribeInvite(long tribeId, String tribeName, int tribeType, String masterId, String inviterId,
                          String inviteCode, boolean isOldTribe);

    boolean onTribeMessage(long tribeId, List<IMsg> messages, boolean isLast);

    boolean onTribeSysMessage(long tribeId, List<ITribeSysMsg> messages, boolean isLast);

    void onTribeReadTime(long tribeId, int readTime);

    void onTribeReadTimes(List<IReadedNotify> readTimes, boolean isLast);

    void onOtherTribeMsg(String fromId, String toId, int time, int msgType, String data, boolean isHistory);
}
