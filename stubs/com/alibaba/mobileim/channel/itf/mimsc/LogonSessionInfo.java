// Stands in for the IM library's LogonSessionInfo (outside code that can't be had): one logon session of the account.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class LogonSessionInfo extends ItfPacker {

    private byte appId;
    private byte devtype;
    private byte status;

    public byte getAppId() {
        return appId;
    }

    public void setAppId(byte appId) {
        this.appId = appId;
    }

    public byte getDevtype() {
        return devtype;
    }

    public void setDevtype(byte devtype) {
        this.devtype = devtype;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    @Override
    protected int size() {
        return 1 + 1 + 1;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte(appId);
        codec.packByte(devtype);
        codec.packByte(status);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        appId = codec.unpackByte();
        devtype = codec.unpackByte();
        status = codec.unpackByte();
    }
}
