// Stands in for the IM library's ImNtfImmessage (outside code that can't be had): a message pushed to the account.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.Map;

import unnamed.PackCodec;

public class ImNtfImmessage extends ItfPacker {

    private String sendId;
    private long msgId;
    private byte msgType;
    private int sendTime;
    private String nickName;
    private byte[] message;
    private Map<String, String> extInfo;

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public int getSendTime() {
        return sendTime;
    }

    public void setSendTime(int sendTime) {
        this.sendTime = sendTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public Map<String, String> getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(Map<String, String> extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    protected int size() {
        return size(sendId) + 8 + 1 + 4 + size(nickName) + size(message) + size(extInfo);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(sendId);
        codec.packLong(msgId);
        codec.packByte(msgType);
        codec.packInt(sendTime);
        codec.packString(nickName);
        codec.packBytes(message);
        packMap(codec, extInfo);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        sendId = codec.unpackString();
        msgId = codec.unpackLong();
        msgType = codec.unpackByte();
        sendTime = codec.unpackInt();
        nickName = codec.unpackString();
        message = codec.unpackBytes();
        extInfo = unpackMap(codec);
    }
}
