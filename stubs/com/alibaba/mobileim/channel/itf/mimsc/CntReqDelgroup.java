// Stands in for the IM library's CntReqDelgroup (outside code that can't be had): a request to delete contact groups.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class CntReqDelgroup extends ItfPacker {

    private List<Long> groupId;

    public List<Long> getGroupId() {
        return groupId;
    }

    public void setGroupId(List<Long> groupId) {
        this.groupId = groupId;
    }

    @Override
    protected int size() {
        return size(groupId);
    }

    @Override
    protected void pack(PackCodec codec) {
        packList(codec, groupId);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        groupId = unpackLongs(codec);
    }
}
