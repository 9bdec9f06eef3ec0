// Stands in for the IM library's FriendRecommendItem (outside code that can't be had): one recommended friend.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class FriendRecommendItem extends ItfPacker {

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
