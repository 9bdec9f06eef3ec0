// Stands in for the IM library's ImNtfMessageRead (outside code that can't be had): a read notice.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImNtfMessageRead extends ItfPacker {

    private ReadTimes readTimes;

    public ReadTimes getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(ReadTimes readTimes) {
        this.readTimes = readTimes;
    }

    @Override
    protected int size() {
        return (readTimes == null ? 1 : 1 + readTimes.size());
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte((byte) (readTimes == null ? 0 : 1));
        if (readTimes != null) {
            readTimes.pack(codec);
        }
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        if (codec.unpackByte() != 0) {
            readTimes = new ReadTimes();
            readTimes.unpackData(codec);
        }
    }
}
