// Stands in for the IM library's ImReqSendimmessage (outside code that can't be had): a message sent to a peer.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.Map;

import unnamed.PackCodec;

public class ImReqSendimmessage extends ItfPacker {

    private int appId;
    private long msgId;
    private String targetId;
    private String nickName;
    private byte type;
    private byte msgType;
    private byte[] message;
    private byte devtype;
    private Map<String, String> msgExInfo;

    public ImReqSendimmessage(int appId) {
        this.appId = appId;
    }

    public ImReqSendimmessage() {
    }
    public int getAppId() {
        return appId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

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

    public byte getDevtype() {
        return devtype;
    }

    public void setDevtype(byte devtype) {
        this.devtype = devtype;
    }

    public Map<String, String> getMsgExInfo() {
        return msgExInfo;
    }

    public void setMsgExInfo(Map<String, String> msgExInfo) {
        this.msgExInfo = msgExInfo;
    }

    @Override
    protected int size() {
        return 4 + 8 + size(targetId) + size(nickName) + 1 + 1 + size(message) + 1 + size(msgExInfo);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(appId);
        codec.packLong(msgId);
        codec.packString(targetId);
        codec.packString(nickName);
        codec.packByte(type);
        codec.packByte(msgType);
        codec.packBytes(message);
        codec.packByte(devtype);
        packMap(codec, msgExInfo);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        appId = codec.unpackInt();
        msgId = codec.unpackLong();
        targetId = codec.unpackString();
        nickName = codec.unpackString();
        type = codec.unpackByte();
        msgType = codec.unpackByte();
        message = codec.unpackBytes();
        devtype = codec.unpackByte();
        msgExInfo = unpackMap(codec);
    }
}
