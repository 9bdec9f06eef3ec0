// Stands in for the IM library's ImNtfTribe (outside code that can't be had): a tribe notice.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImNtfTribe extends ItfPacker {

    private String operation;
    private String data;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected int size() {
        return size(operation) + size(data);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(operation);
        codec.packString(data);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        operation = codec.unpackString();
        data = codec.unpackString();
    }
}
