// Stands in for the IM library's NotifyGroupOperate (outside code that can't be had): a contact group notice.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class NotifyGroupOperate extends ItfPacker {

    private int optype;
    private long timestamp;
    private List<UserChggroup> groupInfo;

    public int getOptype() {
        return optype;
    }

    public void setOptype(int optype) {
        this.optype = optype;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<UserChggroup> getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(List<UserChggroup> groupInfo) {
        this.groupInfo = groupInfo;
    }

    @Override
    protected int size() {
        return 4 + 8 + size(groupInfo);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(optype);
        codec.packLong(timestamp);
        packList(codec, groupInfo);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        optype = codec.unpackInt();
        timestamp = codec.unpackLong();
        groupInfo = unpackList(codec, UserChggroup.class);
    }
}
