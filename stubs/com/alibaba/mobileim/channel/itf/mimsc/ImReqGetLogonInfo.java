// Stands in for the IM library's ImReqGetLogonInfo (outside code that can't be had): a request for the account's logon sessions.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class ImReqGetLogonInfo extends ItfPacker {


    @Override
    protected int size() {
        return 0;
    }

    @Override
    protected void pack(PackCodec codec) {
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
    }
}
