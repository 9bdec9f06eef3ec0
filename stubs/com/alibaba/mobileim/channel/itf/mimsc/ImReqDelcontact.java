// Stands in for the IM library's ImReqDelcontact (outside code that can't be had): a request to delete contacts.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.ArrayList;

import unnamed.PackCodec;

public class ImReqDelcontact extends ItfPacker {

    private ArrayList<String> contactList;

    public ArrayList<String> getContactList() {
        return contactList;
    }

    public void setContactList(ArrayList<String> contactList) {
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
        contactList = unpackStrings(codec);
    }
}
