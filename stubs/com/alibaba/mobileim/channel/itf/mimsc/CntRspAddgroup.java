// Stands in for the IM library's CntRspAddgroup (outside code that can't be had): the reply to an add-group request.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class CntRspAddgroup extends ItfPacker {

    private int retcode;
    private UserGroup groupInfo;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public UserGroup getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(UserGroup groupInfo) {
        this.groupInfo = groupInfo;
    }

    @Override
    protected int size() {
        return 4 + (groupInfo == null ? 1 : 1 + groupInfo.size());
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(retcode);
        codec.packByte((byte) (groupInfo == null ? 0 : 1));
        if (groupInfo != null) {
            groupInfo.pack(codec);
        }
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        retcode = codec.unpackInt();
        if (codec.unpackByte() != 0) {
            groupInfo = new UserGroup();
            groupInfo.unpackData(codec);
        }
    }
}
