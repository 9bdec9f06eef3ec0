// Stands in for the IM library's ImReqGetUnionContact (outside code that can't be had): a request for the contact list.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqGetUnionContact extends ItfPacker {

    private int timestamp;
    private int count;
    private int flag;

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

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    protected int size() {
        return 4 + 4 + 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(timestamp);
        codec.packInt(count);
        codec.packInt(flag);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        timestamp = codec.unpackInt();
        count = codec.unpackInt();
        flag = codec.unpackInt();
    }
}
