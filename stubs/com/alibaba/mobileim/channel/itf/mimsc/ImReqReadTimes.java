// Stands in for the IM library's ImReqReadTimes (outside code that can't be had): a request for read times.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqReadTimes extends ItfPacker {

    private int flag;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    protected int size() {
        return 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(flag);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        flag = codec.unpackInt();
    }
}
