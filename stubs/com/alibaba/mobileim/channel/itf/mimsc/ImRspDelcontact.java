// Stands in for the IM library's ImRspDelcontact (outside code that can't be had): the reply to a contact delete.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.ArrayList;

import unnamed.PackCodec;

public class ImRspDelcontact extends ItfPacker {

    private int retcode;
    private int timestamp;
    private ArrayList<String> contactList;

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

    public ArrayList<String> getContactList() {
        return contactList;
    }

    public void setContactList(ArrayList<String> contactList) {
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
        contactList = unpackStrings(codec);
    }
}
