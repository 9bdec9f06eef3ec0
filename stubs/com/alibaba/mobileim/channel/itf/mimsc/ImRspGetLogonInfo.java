// Stands in for the IM library's ImRspGetLogonInfo (outside code that can't be had): the account's logon sessions.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class ImRspGetLogonInfo extends ItfPacker {

    private List<LogonSessionInfo> sessionList;

    public List<LogonSessionInfo> getSessionList() {
        return sessionList;
    }

    public void setSessionList(List<LogonSessionInfo> sessionList) {
        this.sessionList = sessionList;
    }

    @Override
    protected int size() {
        return size(sessionList);
    }

    @Override
    protected void pack(PackCodec codec) {
        packList(codec, sessionList);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        sessionList = unpackList(codec, LogonSessionInfo.class);
    }
}
