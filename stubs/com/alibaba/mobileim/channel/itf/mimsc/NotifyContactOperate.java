// Stands in for the IM library's NotifyContactOperate (outside code that can't be had): a contact notice.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class NotifyContactOperate extends ItfPacker {

    private byte optype;
    private String peerId;
    private String peerName;
    private String message;

    public byte getOptype() {
        return optype;
    }

    public void setOptype(byte optype) {
        this.optype = optype;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "NotifyContactOperate{optype=" + optype + ", peerId=" + peerId + ", peerName=" + peerName
                + ", message=" + message + "}";
    }
    @Override
    protected int size() {
        return 1 + size(peerId) + size(peerName) + size(message);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte(optype);
        codec.packString(peerId);
        codec.packString(peerName);
        codec.packString(message);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        optype = codec.unpackByte();
        peerId = codec.unpackString();
        peerName = codec.unpackString();
        message = codec.unpackString();
    }
}
