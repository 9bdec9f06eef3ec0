// Stands in for the IM library's CntReqGetblack (outside code that can't be had): a request for the blacklist.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class CntReqGetblack extends ItfPacker {

    private int timestamp;
    private int count;
    private int reqCount;

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getReqCount() {
        return reqCount;
    }

    public void setReqCount(int reqCount) {
        this.reqCount = reqCount;
    }

    @Override
    protected int size() {
        return 4 + 4 + 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(timestamp);
        codec.packInt(count);
        codec.packInt(reqCount);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        timestamp = codec.unpackInt();
        count = codec.unpackInt();
        reqCount = codec.unpackInt();
    }
}
