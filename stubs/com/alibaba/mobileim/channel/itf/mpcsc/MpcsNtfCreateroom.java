// Stands in for the IM library's MpcsNtfCreateroom (outside code that can't be had): a room creation notice.
package com.alibaba.mobileim.channel.itf.mpcsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class MpcsNtfCreateroom extends ItfPacker {

    private String roomId;
    private String creater;
    private RoomInfo info;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public RoomInfo getInfo() {
        return info;
    }

    public void setInfo(RoomInfo info) {
        this.info = info;
    }

    @Override
    protected int size() {
        return size(roomId) + size(creater) + (info == null ? 1 : 1 + info.size());
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(roomId);
        codec.packString(creater);
        codec.packByte((byte) (info == null ? 0 : 1));
        if (info != null) {
            info.pack(codec);
        }
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        roomId = codec.unpackString();
        creater = codec.unpackString();
        if (codec.unpackByte() != 0) {
            info = new RoomInfo();
            info.unpackData(codec);
        }
    }
}
