// Stands in for the IM library's ImNtfForcedisconnect (outside code that can't be had): a forced disconnect notice.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImNtfForcedisconnect extends ItfPacker {

    private byte type;
    private String ip;
    private String remark;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    protected int size() {
        return 1 + size(ip) + size(remark);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte(type);
        codec.packString(ip);
        codec.packString(remark);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        type = codec.unpackByte();
        ip = codec.unpackString();
        remark = codec.unpackString();
    }
}
