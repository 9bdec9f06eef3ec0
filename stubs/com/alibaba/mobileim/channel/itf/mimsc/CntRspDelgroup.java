// Stands in for the IM library's CntRspDelgroup (outside code that can't be had): the reply to a group delete.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class CntRspDelgroup extends ItfPacker {

    private int retcode;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    @Override
    protected int size() {
        return 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
    }
}
