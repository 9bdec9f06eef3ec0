// Stands in for the IM library's MiscReqGetRequest (outside code that can't be had): a misc service request.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class MiscReqGetRequest extends ItfPacker {

    private int callType;
    private String iface;
    private String method;
    private String serverName;
    private int serverType;
    private long timestamp;
    private byte[] data;

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getInterface() {
        return iface;
    }

    public void setInterface(String iface) {
        this.iface = iface;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    protected int size() {
        return 4 + size(iface) + size(method) + size(serverName) + 4 + 8 + size(data);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(callType);
        codec.packString(iface);
        codec.packString(method);
        codec.packString(serverName);
        codec.packInt(serverType);
        codec.packLong(timestamp);
        codec.packBytes(data);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        callType = codec.unpackInt();
        iface = codec.unpackString();
        method = codec.unpackString();
        serverName = codec.unpackString();
        serverType = codec.unpackInt();
        timestamp = codec.unpackLong();
        data = codec.unpackBytes();
    }
}
