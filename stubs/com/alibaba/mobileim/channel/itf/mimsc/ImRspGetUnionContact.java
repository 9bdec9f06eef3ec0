// Stands in for the IM library's ImRspGetUnionContact (outside code that can't be had): the contact list.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class ImRspGetUnionContact extends ItfPacker {

    private int retcode;
    private int timestamp;
    private List<ContactInfo> contactList;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public List<ContactInfo> getContactList() {
        return contactList;
    }

    public void setContactList(List<ContactInfo> contactList) {
        this.contactList = contactList;
    }

    @Override
    protected int size() {
        return 4 + 4 + size(contactList);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packInt(timestamp);
        packList(codec, contactList);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        timestamp = codec.unpackInt();
        contactList = unpackList(codec, ContactInfo.class);
    }
}
