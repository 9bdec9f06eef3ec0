// Stands in for the IM library's ImReqOfflinemsg (outside code that can't be had): a request for offline messages.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqOfflinemsg extends ItfPacker {

    private String operation;
    private String reqData;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getReqData() {
        return reqData;
    }

    public void setReqData(String reqData) {
        this.reqData = reqData;
    }

    @Override
    protected int size() {
        return size(operation) + size(reqData);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(operation);
        codec.packString(reqData);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        operation = codec.unpackString();
        reqData = codec.unpackString();
    }
}
