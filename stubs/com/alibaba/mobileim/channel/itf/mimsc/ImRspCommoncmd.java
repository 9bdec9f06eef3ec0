// Stands in for the IM library's ImRspCommoncmd (outside code that can't be had): the reply to a common command.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImRspCommoncmd extends ItfPacker {

    private int retcode;
    private String rsp;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getRsp() {
        return rsp;
    }

    public void setRsp(String rsp) {
        this.rsp = rsp;
    }

    @Override
    protected int size() {
        return 4 + size(rsp);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packString(rsp);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        rsp = codec.unpackString();
    }
}
