// Stands in for the IM library's ImReqAddcontactNew (outside code that can't be had): a request to add a contact.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqAddcontactNew extends ItfPacker {

    private ContactInfo contact;
    private byte type;
    private String message;
    private int supportFlag;

    public ContactInfo getContact() {
        return contact;
    }

    public void setContact(ContactInfo contact) {
        this.contact = contact;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getSupportFlag() {
        return supportFlag;
    }

    public void setSupportFlag(int supportFlag) {
        this.supportFlag = supportFlag;
    }

    @Override
    public String toString() {
        return "ImReqAddcontactNew{contact=" + (contact == null ? null : contact.getContactId()) + ", type=" + type
                + ", message=" + message + ", supportFlag=" + supportFlag + "}";
    }
    @Override
    protected int size() {
        return (contact == null ? 1 : 1 + contact.size()) + 1 + size(message) + 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte((byte) (contact == null ? 0 : 1));
        if (contact != null) {
            contact.pack(codec);
        }
        codec.packByte(type);
        codec.packString(message);
        codec.packInt(supportFlag);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        if (codec.unpackByte() != 0) {
            contact = new ContactInfo();
            contact.unpackData(codec);
        }
        type = codec.unpackByte();
        message = codec.unpackString();
        supportFlag = codec.unpackInt();
    }
}
