// Stands in for the IM library's ImReqGetWwGroup (outside code that can't be had): a request for the contact groups.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqGetWwGroup extends ItfPacker {

    private int timestamp;

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    protected int size() {
        return 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(timestamp);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        timestamp = codec.unpackInt();
    }
}
