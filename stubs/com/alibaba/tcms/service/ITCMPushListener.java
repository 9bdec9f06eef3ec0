// Stands in for the push library's ITCMPushListener (outside code that can't be had).
package com.alibaba.tcms.service;

public interface ITCMPushListener {

    void onPushData(long id, String clientId, String data, String wakeMode, boolean wakeUp);

    void onStatus(int channel, String desc);

    void onXpushStatus(int status, String desc);
}
