// Stands in for the IM library's ImRspEhelpGetSrvMode (outside code that can't be had): the service mode.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImRspEhelpGetSrvMode extends ItfPacker {

    private int retcode;
    private int onServer;
    private int timestamp;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public int getOnServer() {
        return onServer;
    }

    public void setOnServer(int onServer) {
        this.onServer = onServer;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    protected int size() {
        return 4 + 4 + 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packInt(onServer);
        codec.packInt(timestamp);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        onServer = codec.unpackInt();
        timestamp = codec.unpackInt();
    }
}
