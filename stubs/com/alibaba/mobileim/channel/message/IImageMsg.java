// Stands in for the IM library's IImageMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message;

public interface IImageMsg {

    String getContent();

    String getImagePreUrl();

    int getFileSize();

    int getWidth();

    int getHeight();

    String getMimeType();
}
