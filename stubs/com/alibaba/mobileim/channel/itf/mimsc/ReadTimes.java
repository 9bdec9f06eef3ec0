// Stands in for the IM library's ReadTimes (outside code that can't be had): how far a contact has read.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ReadTimes extends ItfPacker {

    private String contact;
    private int timestamp;
    private long lastmsgTime;
    private int msgCount;
    private long msgId;
    private byte[] lastMessage;

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public long getLastmsgTime() {
        return lastmsgTime;
    }

    public void setLastmsgTime(long lastmsgTime) {
        this.lastmsgTime = lastmsgTime;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public byte[] getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(byte[] lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    protected int size() {
        return size(contact) + 4 + 8 + 4 + 8 + size(lastMessage);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(contact);
        codec.packInt(timestamp);
        codec.packLong(lastmsgTime);
        codec.packInt(msgCount);
        codec.packLong(msgId);
        codec.packBytes(lastMessage);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        contact = codec.unpackString();
        timestamp = codec.unpackInt();
        lastmsgTime = codec.unpackLong();
        msgCount = codec.unpackInt();
        msgId = codec.unpackLong();
        lastMessage = codec.unpackBytes();
    }
}
