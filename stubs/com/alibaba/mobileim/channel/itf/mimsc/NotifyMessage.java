// Stands in for the IM library's NotifyMessage (outside code that can't be had): a notice message.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class NotifyMessage extends ItfPacker {

    private int type;
    private String message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected int size() {
        return 4 + size(message);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(type);
        codec.packString(message);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        type = codec.unpackInt();
        message = codec.unpackString();
    }
}
