// Stands in for the IM library's ITribeSysMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message;

public interface ITribeSysMsg {

    int getSubType();

    String getAuthorId();

    String getAuthorName();

    String getContent();

    String getChangerId();

    int getTribeSysMsgType();

    String getTribeInfo();
}
