// Stands in for the IM library's IProfileAccountSetting (outside code that can't be had).
package com.alibaba.mobileim.channel.account;

public interface IProfileAccountSetting {

    int getFriendVerifyFlag();

    int getLogisticsAlarmFlag();

    int getHotBuyAlarmFlag();

    int getIntValue(String key);

    String getStringValue(String key);

    long getLongValue(String key);
}
