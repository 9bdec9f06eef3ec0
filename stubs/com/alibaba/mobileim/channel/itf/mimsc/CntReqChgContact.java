// Stands in for the IM library's CntReqChgContact (outside code that can't be had): a request to change contacts.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class CntReqChgContact extends ItfPacker {

    private List<ChgContactInfo> contactList;

    public List<ChgContactInfo> getContactList() {
        return contactList;
    }

    public void setContactList(List<ChgContactInfo> contactList) {
        this.contactList = contactList;
    }

    @Override
    protected int size() {
        return size(contactList);
    }

    @Override
    protected void pack(PackCodec codec) {
        packList(codec, contactList);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        contactList = unpackList(codec, ChgContactInfo.class);
    }
}
