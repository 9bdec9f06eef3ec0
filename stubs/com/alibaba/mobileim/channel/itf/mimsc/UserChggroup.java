// Stands in for the IM library's UserChggroup (outside code that can't be had): one contact group change.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class UserChggroup extends ItfPacker {

    private long groupId;
    private long parentId;
    private String groupName;
    private int mask;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    @Override
    protected int size() {
        return 8 + 8 + size(groupName) + 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packLong(groupId);
        codec.packLong(parentId);
        codec.packString(groupName);
        codec.packInt(mask);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        groupId = codec.unpackLong();
        parentId = codec.unpackLong();
        groupName = codec.unpackString();
        mask = codec.unpackInt();
    }
}
