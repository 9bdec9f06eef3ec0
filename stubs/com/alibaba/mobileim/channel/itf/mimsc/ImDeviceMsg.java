// Stands in for the IM library's ImDeviceMsg (outside code that can't be had): a message from a device.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImDeviceMsg extends ItfPacker {

    private int serviceType;
    private int subType;
    private String data;

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected int size() {
        return 4 + 4 + size(data);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(serviceType);
        codec.packInt(subType);
        codec.packString(data);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        serviceType = codec.unpackInt();
        subType = codec.unpackInt();
        data = codec.unpackString();
    }
}
