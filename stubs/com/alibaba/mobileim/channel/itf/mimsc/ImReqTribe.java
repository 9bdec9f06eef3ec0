// Stands in for the IM library's ImReqTribe (outside code that can't be had): a tribe operation.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqTribe extends ItfPacker {

    private String operation;
    private byte[] reqData;
    private String cliData;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public byte[] getReqData() {
        return reqData;
    }

    public void setReqData(byte[] reqData) {
        this.reqData = reqData;
    }

    public String getCliData() {
        return cliData;
    }

    public void setCliData(String cliData) {
        this.cliData = cliData;
    }

    @Override
    protected int size() {
        return size(operation) + size(reqData) + size(cliData);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(operation);
        codec.packBytes(reqData);
        codec.packString(cliData);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        operation = codec.unpackString();
        reqData = codec.unpackBytes();
        cliData = codec.unpackString();
    }
}
