// Stands in for the IM library's ImReqAddcntackNew (outside code that can't be had): the answer to a contact request.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqAddcntackNew extends ItfPacker {

    private byte opcode;
    private String contactId;
    private String nickName;
    private String message;

    public byte getOpcode() {
        return opcode;
    }

    public void setOpcode(byte opcode) {
        this.opcode = opcode;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected int size() {
        return 1 + size(contactId) + size(nickName) + size(message);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte(opcode);
        codec.packString(contactId);
        codec.packString(nickName);
        codec.packString(message);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        opcode = codec.unpackByte();
        contactId = codec.unpackString();
        nickName = codec.unpackString();
        message = codec.unpackString();
    }
}
