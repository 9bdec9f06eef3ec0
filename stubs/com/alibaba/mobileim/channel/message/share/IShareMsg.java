// Stands in for the IM library's IShareMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message.share;

import java.util.List;

public interface IShareMsg {

    int getShareMsgSubtype();

    String getTitle();

    String getText();

    String getLink();

    String getImage();

    int getImgWidth();

    int getImgHeight();

    String getFrom();

    long getSnsId();

    long getFeedId();

    int getOriginalType();

    List<IShareMsgItem> getShareMsgItems();
}
