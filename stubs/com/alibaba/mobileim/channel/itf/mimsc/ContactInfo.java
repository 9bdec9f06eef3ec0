// Stands in for the IM library's ContactInfo (outside code that can't be had): one contact.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ContactInfo extends ItfPacker {

    private String contactId;
    private String nickName;
    private long groupId;
    private String md5Phone;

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

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getMd5Phone() {
        return md5Phone;
    }

    public void setMd5Phone(String md5Phone) {
        this.md5Phone = md5Phone;
    }

    @Override
    protected int size() {
        return size(contactId) + size(nickName) + 8 + size(md5Phone);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(contactId);
        codec.packString(nickName);
        codec.packLong(groupId);
        codec.packString(md5Phone);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        contactId = codec.unpackString();
        nickName = codec.unpackString();
        groupId = codec.unpackLong();
        md5Phone = codec.unpackString();
    }
}
