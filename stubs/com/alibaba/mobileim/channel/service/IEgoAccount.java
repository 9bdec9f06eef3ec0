// Stands in for the IM library's IEgoAccount (outside code that can't be had).
package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.constant.WXType;

public interface IEgoAccount {

    String getAccount();

    WXType.WXLoginState getLoginState();

    /** The token the last login got, to log in again with. */
    String getLoginToken();

    /** The server's time in milliseconds. */
    long getServerTime();

    void setCloudQToken(String token);

    /** When cloud (roaming) messages were turned on, in seconds; 0 when never. */
    long getCloudQStatBTime();

    String getCloudToken();

    void setCloudToken(String token);

    String getCloudUniqKey();

    void setCloudUniqKey(String key);

    long getCloudExpire();

    void setCloudExpire(long expireSeconds);

    long getCloudTokenTime();

    void setCloudTokenTime(long time);
}
