// Stands in for the IM library's AuthCodeReq (outside code that can't be had): the captcha code a user typed for a session.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class AuthCodeReq extends ItfPacker {

    private String sessionId;
    private String authCode;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @Override
    protected int size() {
        return size(sessionId) + size(authCode);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(sessionId);
        codec.packString(authCode);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        sessionId = codec.unpackString();
        authCode = codec.unpackString();
    }
}
