// Stands in for the IM library's CntReqAddblack (outside code that can't be had): a request to block a contact.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class CntReqAddblack extends ItfPacker {

    private String blackId;
    private byte flag;
    private String msg;

    public String getBlackId() {
        return blackId;
    }

    public void setBlackId(String blackId) {
        this.blackId = blackId;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    protected int size() {
        return size(blackId) + 1 + size(msg);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(blackId);
        codec.packByte(flag);
        codec.packString(msg);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        blackId = codec.unpackString();
        flag = codec.unpackByte();
        msg = codec.unpackString();
    }
}
