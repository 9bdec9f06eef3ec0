// Stands in for the IM library's MsgStatus (outside code that can't be had): a message status.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class MsgStatus extends ItfPacker {

    private byte status;

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    @Override
    protected int size() {
        return 1;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte(status);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        status = codec.unpackByte();
    }
}
