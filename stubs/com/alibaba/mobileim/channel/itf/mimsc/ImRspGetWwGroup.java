// Stands in for the IM library's ImRspGetWwGroup (outside code that can't be had): the contact groups.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.ArrayList;

import unnamed.PackCodec;

public class ImRspGetWwGroup extends ItfPacker {

    private int retcode;
    private int timestamp;
    private ArrayList<UserGroup> groupList;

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

    public ArrayList<UserGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<UserGroup> groupList) {
        this.groupList = groupList;
    }

    @Override
    protected int size() {
        return 4 + 4 + size(groupList);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packInt(timestamp);
        packList(codec, groupList);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        timestamp = codec.unpackInt();
        groupList = unpackList(codec, UserGroup.class);
    }
}
