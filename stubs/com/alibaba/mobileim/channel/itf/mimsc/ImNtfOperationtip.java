// Stands in for the IM library's ImNtfOperationtip (outside code that can't be had): an operation tip.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImNtfOperationtip extends ItfPacker {

    private byte msgType;
    private byte[] message;

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    @Override
    protected int size() {
        return 1 + size(message);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte(msgType);
        codec.packBytes(message);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        msgType = codec.unpackByte();
        message = codec.unpackBytes();
    }
}
