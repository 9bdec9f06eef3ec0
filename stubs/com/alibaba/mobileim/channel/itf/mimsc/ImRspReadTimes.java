// Stands in for the IM library's ImRspReadTimes (outside code that can't be had): read times.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class ImRspReadTimes extends ItfPacker {

    private int retcode;
    private List<ReadTimes> readTimesList;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public List<ReadTimes> getReadTimesList() {
        return readTimesList;
    }

    public void setReadTimesList(List<ReadTimes> readTimesList) {
        this.readTimesList = readTimesList;
    }

    @Override
    protected int size() {
        return 4 + size(readTimesList);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        packList(codec, readTimesList);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        readTimesList = unpackList(codec, ReadTimes.class);
    }
}
