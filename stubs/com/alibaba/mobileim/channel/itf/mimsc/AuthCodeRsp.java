// Stands in for the IM library's AuthCodeRsp (outside code that can't be had).
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class AuthCodeRsp extends ItfPacker {

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    protected int size() {
        return size(sessionId);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(sessionId);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        sessionId = codec.unpackString();
    }
}
