// Stands in for the IM library's RoomUserInfo (outside code that can't be had): one room member.
package com.alibaba.mobileim.channel.itf.mpcsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class RoomUserInfo extends ItfPacker {

    private String userId;
    private String nickName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    protected int size() {
        return size(userId) + size(nickName);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(userId);
        codec.packString(nickName);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        userId = codec.unpackString();
        nickName = codec.unpackString();
    }
}
