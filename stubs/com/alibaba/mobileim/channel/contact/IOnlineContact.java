// Stands in for the IM library's IOnlineContact (outside code that can't be had).
package com.alibaba.mobileim.channel.contact;

public interface IOnlineContact {

    int getOnlineStatus();
}
