// Stands in for the IM library's CntReqAddgroup (outside code that can't be had): a request to add a contact group.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class CntReqAddgroup extends ItfPacker {

    private long parentId;
    private String groupName;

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
        return 8 + size(groupName);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packLong(parentId);
        codec.packString(groupName);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        parentId = codec.unpackLong();
        groupName = codec.unpackString();
    }
}
