// Stands in for the IM library's IImageContentMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message;

public interface IImageContentMsg {

    String getContent();

    String getImagePreUrl();

    int getFileSize();

    int getWidth();

    int getHeight();

    String getMd5();
}
