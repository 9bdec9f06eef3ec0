// Stands in for the IM library's UserGroup (outside code that can't be had): one contact group.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class UserGroup extends ItfPacker {

    private long groupId;
    private long parentId;
    private String groupName;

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

    @Override
    protected int size() {
        return 8 + 8 + size(groupName);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packLong(groupId);
        codec.packLong(parentId);
        codec.packString(groupName);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        groupId = codec.unpackLong();
        parentId = codec.unpackLong();
        groupName = codec.unpackString();
    }
}
