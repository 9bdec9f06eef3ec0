// Stands in for the IM library's MsgItem (outside code that can't be had): one item of a message body.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class MsgItem extends ItfPacker {

    private byte subType;
    private byte[] data;
    private String url;
    private int fileSize;
    private int playTime;
    private String cliExtData;
    private String srvExtData;
    private int receiverFlag;

    public byte getSubType() {
        return subType;
    }

    public void setSubType(byte subType) {
        this.subType = subType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getCliExtData() {
        return cliExtData;
    }

    public void setCliExtData(String cliExtData) {
        this.cliExtData = cliExtData;
    }

    public String getSrvExtData() {
        return srvExtData;
    }

    public void setSrvExtData(String srvExtData) {
        this.srvExtData = srvExtData;
    }

    public int getReceiverFlag() {
        return receiverFlag;
    }

    public void setReceiverFlag(int receiverFlag) {
        this.receiverFlag = receiverFlag;
    }

    @Override
    protected int size() {
        return 1 + size(data) + size(url) + 4 + 4 + size(cliExtData) + size(srvExtData) + 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packByte(subType);
        codec.packBytes(data);
        codec.packString(url);
        codec.packInt(fileSize);
        codec.packInt(playTime);
        codec.packString(cliExtData);
        codec.packString(srvExtData);
        codec.packInt(receiverFlag);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        subType = codec.unpackByte();
        data = codec.unpackBytes();
        url = codec.unpackString();
        fileSize = codec.unpackInt();
        playTime = codec.unpackInt();
        cliExtData = codec.unpackString();
        srvExtData = codec.unpackString();
        receiverFlag = codec.unpackInt();
    }
}
