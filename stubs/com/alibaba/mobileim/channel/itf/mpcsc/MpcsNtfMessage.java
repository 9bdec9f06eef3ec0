// Stands in for the IM library's MpcsNtfMessage (outside code that can't be had): a room message notice.
package com.alibaba.mobileim.channel.itf.mpcsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class MpcsNtfMessage extends ItfPacker {

    private String roomId;
    private int msgType;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    protected int size() {
        return size(roomId) + 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(roomId);
        codec.packInt(msgType);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        roomId = codec.unpackString();
        msgType = codec.unpackInt();
    }
}
