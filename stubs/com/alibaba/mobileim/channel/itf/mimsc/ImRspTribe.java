// Stands in for the IM library's ImRspTribe (outside code that can't be had): the reply to a tribe operation.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImRspTribe extends ItfPacker {

    private int retcode;
    private int rspCode;
    private String operation;
    private String rspData;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public int getRspCode() {
        return rspCode;
    }

    public void setRspCode(int rspCode) {
        this.rspCode = rspCode;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getRspData() {
        return rspData;
    }

    public void setRspData(String rspData) {
        this.rspData = rspData;
    }

    @Override
    protected int size() {
        return 4 + 4 + size(operation) + size(rspData);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packInt(rspCode);
        codec.packString(operation);
        codec.packString(rspData);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        rspCode = codec.unpackInt();
        operation = codec.unpackString();
        rspData = codec.unpackString();
    }
}
