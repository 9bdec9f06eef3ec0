// Stands in for the IM library's CascReqSiteApp (outside code that can't be had): a request to a site app.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class CascReqSiteApp extends ItfPacker {

    private String site;
    private String appid;
    private String reqData;

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getReqData() {
        return reqData;
    }

    public void setReqData(String reqData) {
        this.reqData = reqData;
    }

    @Override
    protected int size() {
        return size(site) + size(appid) + size(reqData);
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(site);
        codec.packString(appid);
        codec.packString(reqData);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        site = codec.unpackString();
        appid = codec.unpackString();
        reqData = codec.unpackString();
    }
}
