// Stands in for the IM library's NotifyPluginAck (outside code that can't be had): an ack of a plugin notice.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class NotifyPluginAck extends ItfPacker {

    private int pluginid;
    private String itemid;
    private String uid;

    public int getPluginid() {
        return pluginid;
    }

    public void setPluginid(int pluginid) {
        this.pluginid = pluginid;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    protected int size() {
        return 4 + size(itemid) + size(uid);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(pluginid);
        codec.packString(itemid);
        codec.packString(uid);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        pluginid = codec.unpackInt();
        itemid = codec.unpackString();
        uid = codec.unpackString();
    }
}
