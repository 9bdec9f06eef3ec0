// Stands in for the IM library's ImReqChgstatus (outside code that can't be had): a status change.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqChgstatus extends ItfPacker {

    private byte basicStatus;
    private byte predefStatus;

    public byte getBasicStatus() {
        return basicStatus;
    }

    public void setBasicStatus(byte basicStatus) {
        this.basicStatus = basicStatus;
    }

    public byte getPredefStatus() {
        return predefStatus;
    }

    public void setPredefStatus(byte predefStatus) {
        this.predefStatus = predefStatus;
    }

    @Override
    protected int size() {
        return 1 + 1;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte(basicStatus);
        codec.packByte(predefStatus);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        basicStatus = codec.unpackByte();
        predefStatus = codec.unpackByte();
    }
}
