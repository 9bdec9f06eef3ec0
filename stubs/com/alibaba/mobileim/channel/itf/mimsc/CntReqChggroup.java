// Stands in for the IM library's CntReqChggroup (outside code that can't be had): a request to change contact groups.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class CntReqChggroup extends ItfPacker {

    private List<UserChggroup> groupInfo;

    public List<UserChggroup> getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(List<UserChggroup> groupInfo) {
        this.groupInfo = groupInfo;
    }

    @Override
    protected int size() {
        return size(groupInfo);
    }

    @Override
    protected void pack(PackCodec codec) {
        packList(codec, groupInfo);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        groupInfo = unpackList(codec, UserChggroup.class);
    }
}
