// Stands in for the IM library's IShareMsgItem (outside code that can't be had).
package com.alibaba.mobileim.channel.message.share;

public interface IShareMsgItem {

    String getTitle();

    String getDesc();

    String getImage();

    String getLink();
}
