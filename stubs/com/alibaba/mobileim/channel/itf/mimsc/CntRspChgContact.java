// Stands in for the IM library's CntRspChgContact (outside code that can't be had): the reply to a contact change.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class CntRspChgContact extends ItfPacker {

    private int retcode;
    private int timestamp;
    private List<ChgContactInfo> contactList;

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

    public List<ChgContactInfo> getContactList() {
        return contactList;
    }

    public void setContactList(List<ChgContactInfo> contactList) {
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
        contactList = unpackList(codec, ChgContactInfo.class);
    }
}
