// Stands in for the IM library's PhoneInfoStatus (outside code that can't be had).
package com.alibaba.mobileim.channel.flow;

public interface PhoneInfoStatus {

    int getOSVersion();
}
