// Stands in for the IM library's TemplateMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message.template;

import com.alibaba.mobileim.channel.message.MessageItem;

public class TemplateMsg extends MessageItem implements ITemplatePackerMsg {

    private int tmpid;
    private String tmp;
    private String data;
    private String layout;
    private String title;
    private String icon;
    private String summary;
    private String groupId;
    private int groupType;
    private String degreeText;
    private String degreeType;
    private int expireTime;
    private String action;

    public TemplateMsg(long msgId) {
        super(msgId);
    }

    @Override
    public int getTmpid() {
        return tmpid;
    }

    @Override
    public void setTmpid(int tmpid) {
        this.tmpid = tmpid;
    }

    @Override
    public String getTmp() {
        return tmp;
    }

    @Override
    public void setTmp(String tmp) {
        this.tmp = tmp;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String getLayout() {
        return layout;
    }

    @Override
    public void setLayout(String layout) {
        this.layout = layout;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public String getGroupid() {
        return groupId;
    }

    @Override
    public void setGroupid(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public int getGroupType() {
        return groupType;
    }

    @Override
    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    @Override
    public String getDegreeText() {
        return degreeText;
    }

    @Override
    public void setDegreeText(String degreeText) {
        this.degreeText = degreeText;
    }

    @Override
    public String getDegreeType() {
        return degreeType;
    }

    @Override
    public void setDegreeType(String degreeType) {
        this.degreeType = degreeType;
    }

    @Override
    public int getExpiretime() {
        return expireTime;
    }

    @Override
    public void setExpiretime(int expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String getUsertrackArgs() {
        return null;
    }
}
