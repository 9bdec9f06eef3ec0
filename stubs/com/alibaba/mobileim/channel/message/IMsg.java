// Stands in for the IM library's IMsg (outside code that can't be had): a message as the channel
// carries it.
package com.alibaba.mobileim.channel.message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IMsg {

    long getMsgId();

    long getTime();

    int getSubType();

    String getAuthorId();

    String getAuthorName();

    String getContent();

    byte[] getBlob();

    String getFrom();

    Map<String, String> getMsgExInfo();

    int getMsgReadStatus();

    int getSecurity();

    List<String> getSecurityTips();

    int getDirection();

    int getAtFlag();

    List<HashMap<String, String>> getAtMemberList();

    boolean isAtMsgAck();

    String getAtMsgAckUid();

    String getAtMsgAckUUid();

    boolean isAtMsgHasRead();

    void setAtMsgHasRead(boolean hasRead);
}
