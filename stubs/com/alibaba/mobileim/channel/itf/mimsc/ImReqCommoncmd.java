// Stands in for the IM library's ImReqCommoncmd (outside code that can't be had): a common command.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqCommoncmd extends ItfPacker {

    private int serviceCode;
    private int cmd;
    private String req;

    public int getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getReq() {
        return req;
    }

    public void setReq(String req) {
        this.req = req;
    }

    @Override
    protected int size() {
        return 4 + 4 + size(req);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(serviceCode);
        codec.packInt(cmd);
        codec.packString(req);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        serviceCode = codec.unpackInt();
        cmd = codec.unpackInt();
        req = codec.unpackString();
    }
}
