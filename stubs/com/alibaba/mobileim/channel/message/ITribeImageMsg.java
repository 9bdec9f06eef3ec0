// Stands in for the IM library's ITribeImageMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message;

public interface ITribeImageMsg {

    long getMsgId();

    int getFileSize();

    String getMimeType();

    String getSsession();

    String getFtsip();

    int getFtsport();

    String getFileHash();

    int getWidth();

    int getHeight();
}
