// Stands in for the IM library's ImRspAddcontactNew (outside code that can't be had): the reply to an add-contact request.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImRspAddcontactNew extends ItfPacker {

    private int retcode;
    private int timestamp;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    protected int size() {
        return 4 + 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packInt(timestamp);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        timestamp = codec.unpackInt();
    }
}
