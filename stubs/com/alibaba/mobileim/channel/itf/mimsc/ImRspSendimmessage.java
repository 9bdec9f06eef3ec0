// Stands in for the IM library's ImRspSendimmessage (outside code that can't be had): the reply to a sent message.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImRspSendimmessage extends ItfPacker {

    private int retcode;
    private int sendTime;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public int getSendTime() {
        return sendTime;
    }

    public void setSendTime(int sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    protected int size() {
        return 4 + 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packInt(sendTime);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        sendTime = codec.unpackInt();
    }
}
