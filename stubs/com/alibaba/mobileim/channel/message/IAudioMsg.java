// Stands in for the IM library's IAudioMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message;

public interface IAudioMsg {

    String getContent();

    int getFileSize();

    int getPlayTime();

    String getMimeType();
}
