// Stands in for the IM library's NotifyPlugin (outside code that can't be had): a plugin notice.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class NotifyPlugin extends ItfPacker {

    private int pluginid;
    private int pluginType;
    private String itemid;
    private String msgId;
    private String sendId;
    private String appId;
    private String bindPid;
    private String title;
    private String msgbody;
    private String imageurl;
    private String detailurl;
    private int clickType;
    private String clickParam;
    private String data;
    private String degreeText;
    private String degreeType;
    private int expireTime;
    private int extraFlag;
    private int groupType;
    private int notifyTime;
    private int notifyType;
    private String syncFlag;

    public int getPluginid() {
        return pluginid;
    }

    public void setPluginid(int pluginid) {
        this.pluginid = pluginid;
    }

    public int getPluginType() {
        return pluginType;
    }

    public void setPluginType(int pluginType) {
        this.pluginType = pluginType;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppId(int appId) {
        this.appId = String.valueOf(appId);
    }

    public String getBindPid() {
        return bindPid;
    }

    public void setBindPid(String bindPid) {
        this.bindPid = bindPid;
    }

    public void setBindPid(int bindPid) {
        this.bindPid = String.valueOf(bindPid);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgbody() {
        return msgbody;
    }

    public void setMsgbody(String msgbody) {
        this.msgbody = msgbody;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public String getClickParam() {
        return clickParam;
    }

    public void setClickParam(String clickParam) {
        this.clickParam = clickParam;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDegreeText() {
        return degreeText;
    }

    public void setDegreeText(String degreeText) {
        this.degreeText = degreeText;
    }

    public String getDegreeType() {
        return degreeType;
    }

    public void setDegreeType(String degreeType) {
        this.degreeType = degreeType;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public int getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(int notifyTime) {
        this.notifyTime = notifyTime;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public String getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(String syncFlag) {
        this.syncFlag = syncFlag;
    }

    @Override
    protected int size() {
        return 4 + 4 + size(itemid) + size(msgId) + size(sendId) + size(appId) + size(bindPid) + size(title) + size(msgbody) + size(imageurl) + size(detailurl) + 4 + size(clickParam) + size(data) + size(degreeText) + size(degreeType) + 4 + 4 + 4 + 4 + 4 + size(syncFlag);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packInt(pluginid);
        codec.packInt(pluginType);
        codec.packString(itemid);
        codec.packString(msgId);
        codec.packString(sendId);
        codec.packString(appId);
        codec.packString(bindPid);
        codec.packString(title);
        codec.packString(msgbody);
        codec.packString(imageurl);
        codec.packString(detailurl);
        codec.packInt(clickType);
        codec.packString(clickParam);
        codec.packString(data);
        codec.packString(degreeText);
        codec.packString(degreeType);
        codec.packInt(expireTime);
        codec.packInt(extraFlag);
        codec.packInt(groupType);
        codec.packInt(notifyTime);
        codec.packInt(notifyType);
        codec.packString(syncFlag);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        pluginid = codec.unpackInt();
        pluginType = codec.unpackInt();
        itemid = codec.unpackString();
        msgId = codec.unpackString();
        sendId = codec.unpackString();
        appId = codec.unpackString();
        bindPid = codec.unpackString();
        title = codec.unpackString();
        msgbody = codec.unpackString();
        imageurl = codec.unpackString();
        detailurl = codec.unpackString();
        clickType = codec.unpackInt();
        clickParam = codec.unpackString();
        data = codec.unpackString();
        degreeText = codec.unpackString();
        degreeType = codec.unpackString();
        expireTime = codec.unpackInt();
        extraFlag = codec.unpackInt();
        groupType = codec.unpackInt();
        notifyTime = codec.unpackInt();
        notifyType = codec.unpackInt();
        syncFlag = codec.unpackString();
    }
}
