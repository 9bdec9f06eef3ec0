// Stands in for the IM library's Inputstatus (outside code that can't be had): an input status.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class Inputstatus extends ItfPacker {

    private byte inputStatus;

    public byte getInputStatus() {
        return inputStatus;
    }

    public void setInputStatus(byte inputStatus) {
        this.inputStatus = inputStatus;
    }

    @Override
    protected int size() {
        return 1;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte(inputStatus);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        inputStatus = codec.unpackByte();
    }
}
