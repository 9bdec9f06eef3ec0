// Stands in for the IM library's MpcsNtfUsersts (outside code that can't be had): a room member notice.
package com.alibaba.mobileim.channel.itf.mpcsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class MpcsNtfUsersts extends ItfPacker {

    private String roomId;
    private byte type;
    private String fromId;
    private String nickName;
    private String inviter;
    private long memberTimes;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public long getMemberTimes() {
        return memberTimes;
    }

    public void setMemberTimes(long memberTimes) {
        this.memberTimes = memberTimes;
    }

    @Override
    protected int size() {
        return size(roomId) + 1 + size(fromId) + size(nickName) + size(inviter) + 8;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(roomId);
        codec.packByte(type);
        codec.packString(fromId);
        codec.packString(nickName);
        codec.packString(inviter);
        codec.packLong(memberTimes);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        roomId = codec.unpackString();
        type = codec.unpackByte();
        fromId = codec.unpackString();
        nickName = codec.unpackString();
        inviter = codec.unpackString();
        memberTimes = codec.unpackLong();
    }
}
