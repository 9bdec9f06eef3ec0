// Stands in for the IM library's MsgAck (outside code that can't be had): an ack of a received message.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class MsgAck extends ItfPacker {

    private byte type;
    private byte[] message;
    private byte ackResult;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public byte getAckResult() {
        return ackResult;
    }

    public void setAckResult(byte ackResult) {
        this.ackResult = ackResult;
    }

    @Override
    protected int size() {
        return 1 + size(message) + 1;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte(type);
        codec.packBytes(message);
        codec.packByte(ackResult);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        type = codec.unpackByte();
        message = codec.unpackBytes();
        ackResult = codec.unpackByte();
    }
}
