// Stands in for the IM library's ImRspOfflinemsg (outside code that can't be had): offline messages.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImRspOfflinemsg extends ItfPacker {

    private int retcode;
    private String operations;
    private String rspData;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getOperations() {
        return operations;
    }

    public void setOperations(String operations) {
        this.operations = operations;
    }

    public String getRspData() {
        return rspData;
    }

    public void setRspData(String rspData) {
        this.rspData = rspData;
    }

    @Override
    protected int size() {
        return 4 + size(operations) + size(rspData);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packString(operations);
        codec.packString(rspData);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        operations = codec.unpackString();
        rspData = codec.unpackString();
    }
}
