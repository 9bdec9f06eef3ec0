// Stands in for the IM library's LoginParam (outside code that can't be had): what an account logs
// in with.
package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.IChannelListener;

/**
 * Holds one login's credentials, server and device settings and outcome listener as plain fields;
 * the password type starts as password, every other field starts null or zero, and authCode,
 * authUrl, ssoParam, loginType, loginMode, accountType and loginStatus have no setter here, so
 * their getters keep returning null or zero.
 */
public class LoginParam {

    public String pushClientId;
    private WXType.WXPwdType pwdType = WXType.WXPwdType.password;
    private String password;
    private String token;
    private String authCode;
    private String authUrl;
    private String ssoParam;
    private String sessionId;
    private String secret;
    private int appId;
    private String appKey;
    private String allotHost;
    private byte envType;
    private String osType;
    private String osVersion;
    private byte devType;
    private String nonceStr;
    private String uuid;
    private int loginType;
    private int loginMode;
    private int accountType;
    private int loginStatus;
    private IChannelListener listener;

    /** The listener that hears the login's outcome. */
    public IChannelListener b() {
        return listener;
    }

    public void setListener(IChannelListener listener) {
        this.listener = listener;
    }

    public WXType.WXPwdType getPwdType() {
        return pwdType;
    }

    public void setPwdType(WXType.WXPwdType pwdType) {
        this.pwdType = pwdType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getSsoParam() {
        return ssoParam;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAllotHost(String allotHost) {
        this.allotHost = allotHost;
    }

    public void setEnvType(byte envType) {
        this.envType = envType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDevType(byte devType) {
        this.devType = devType;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getLoginStatus() {
        return loginStatus;
    }
}
