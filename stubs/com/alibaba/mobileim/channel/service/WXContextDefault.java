// Stands in for the IM library's WXContextDefault (outside code that can't be had): one account's
// connection state on the channel.
package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.constant.WXType;

public class WXContextDefault implements IEgoAccount {

    public int mAppId;
    public IChannelListener mChannelListener;
    private final String account;
    private String id;
    private String cloudToken;
    private String cloudUniqKey;
    private long cloudExpire;
    private long cloudTokenTime;
    private String cloudQToken;
    private long cloudQStatBTime;
    private volatile WXType.WXLoginState loginState = WXType.WXLoginState.idle;
    private volatile String loginToken;
    private volatile long serverTimeOffset;

    public WXContextDefault(String account) {
        this.account = account;
    }

    @Override
    public String getAccount() {
        return account;
    }

    /** The account's user id as the server gave it at login; the account name until then. */
    public String getId() {
        return id != null ? id : account;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public WXType.WXLoginState getLoginState() {
        return loginState;
    }

    public void setLoginState(WXType.WXLoginState loginState) {
        this.loginState = loginState;
    }

    @Override
    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    @Override
    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /** Takes the server's time (milliseconds) as the login told it. */
    public void setServerTime(long serverTime) {
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }

    @Override
    public void setCloudQToken(String token) {
        cloudQToken = token;
    }

    @Override
    public long getCloudQStatBTime() {
        return cloudQStatBTime;
    }

    @Override
    public String getCloudToken() {
        return cloudToken;
    }

    @Override
    public void setCloudToken(String token) {
        cloudToken = token;
    }

    @Override
    public String getCloudUniqKey() {
        return cloudUniqKey;
    }

    @Override
    public void setCloudUniqKey(String key) {
        cloudUniqKey = key;
    }

    @Override
    public long getCloudExpire() {
        return cloudExpire;
    }

    @Override
    public void setCloudExpire(long expireSeconds) {
        cloudExpire = expireSeconds;
    }

    @Override
    public long getCloudTokenTime() {
        return cloudTokenTime;
    }

    @Override
    public void setCloudTokenTime(long time) {
        cloudTokenTime = time;
    }
}
