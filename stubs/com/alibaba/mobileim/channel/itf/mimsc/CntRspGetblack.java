// Stands in for the IM library's CntRspGetblack (outside code that can't be had): the blacklist.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.ArrayList;

import unnamed.PackCodec;

public class CntRspGetblack extends ItfPacker {

    private int retcode;
    private int timestamp;
    private int totalCount;
    private ArrayList<String> blackList;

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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<String> getBlackList() {
        return blackList;
    }

    public void setBlackList(ArrayList<String> blackList) {
        this.blackList = blackList;
    }

    @Override
    protected int size() {
        return 4 + 4 + 4 + size(blackList);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packInt(timestamp);
        codec.packInt(totalCount);
        packList(codec, blackList);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        timestamp = codec.unpackInt();
        totalCount = codec.unpackInt();
        blackList = unpackStrings(codec);
    }
}
