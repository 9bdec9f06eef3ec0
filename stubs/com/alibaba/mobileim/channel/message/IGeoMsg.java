// Stands in for the IM library's IGeoMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message;

public interface IGeoMsg {

    String getContent();

    double getLatitude();

    double getLongitude();
}
