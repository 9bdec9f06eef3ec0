// Stands in for the IM library's MiscRspGetRequest (outside code that can't be had): a misc service reply.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class MiscRspGetRequest extends ItfPacker {

    private int retcode;
    private byte[] result;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public byte[] getResult() {
        return result;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }

    @Override
    protected int size() {
        return 4 + size(result);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packBytes(result);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        result = codec.unpackBytes();
    }
}
