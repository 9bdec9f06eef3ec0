// Stands in for the IM library's RoomInfo (outside code that can't be had): a room.
package com.alibaba.mobileim.channel.itf.mpcsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class RoomInfo extends ItfPacker {

    private long memberTimes;
    private long msgTimes;
    private List<RoomUserInfo> memberList;

    public long getMemberTimes() {
        return memberTimes;
    }

    public void setMemberTimes(long memberTimes) {
        this.memberTimes = memberTimes;
    }

    public long getMsgTimes() {
        return msgTimes;
    }

    public void setMsgTimes(long msgTimes) {
        this.msgTimes = msgTimes;
    }

    public List<RoomUserInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<RoomUserInfo> memberList) {
        this.memberList = memberList;
    }

    @Override
    protected int size() {
        return 8 + 8 + size(memberList);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packLong(memberTimes);
        codec.packLong(msgTimes);
        packList(codec, memberList);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        memberTimes = codec.unpackLong();
        msgTimes = codec.unpackLong();
        memberList = unpackList(codec, RoomUserInfo.class);
    }
}
