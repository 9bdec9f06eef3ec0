// Stands in for the IM library's ChgContactInfo (outside code that can't be had): one contact change.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ChgContactInfo extends ItfPacker {

    private String contactId;
    private String nickName;
    private int mask;
    private long groupId;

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

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    protected int size() {
        return size(contactId) + size(nickName) + 4 + 8;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(contactId);
        codec.packString(nickName);
        codec.packInt(mask);
        codec.packLong(groupId);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        contactId = codec.unpackString();
        nickName = codec.unpackString();
        mask = codec.unpackInt();
        groupId = codec.unpackLong();
    }
}
