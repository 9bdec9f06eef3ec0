// Stands in for the IM library's ImReqGetToken (outside code that can't be had): a token request.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqGetToken extends ItfPacker {

    private int type;
    private String clientusedata;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getClientusedata() {
        return clientusedata;
    }

    public void setClientusedata(String clientusedata) {
        this.clientusedata = clientusedata;
    }

    @Override
    protected int size() {
        return 4 + size(clientusedata);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(type);
        codec.packString(clientusedata);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        type = codec.unpackInt();
        clientusedata = codec.unpackString();
    }
}
