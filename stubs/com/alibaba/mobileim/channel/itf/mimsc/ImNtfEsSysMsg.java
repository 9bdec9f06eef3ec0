// Stands in for the IM library's ImNtfEsSysMsg (outside code that can't be had): a service system notice.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.Map;

import unnamed.PackCodec;

public class ImNtfEsSysMsg extends ItfPacker {

    private int type;
    private Map<String, String> info;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Map<String, String> getInfo() {
        return info;
    }

    public void setInfo(Map<String, String> info) {
        this.info = info;
    }

    @Override
    protected int size() {
        return 4 + size(info);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(type);
        packMap(codec, info);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        type = codec.unpackInt();
        info = unpackMap(codec);
    }
}
