// Stands in for the IM library's ITemplatePackerMsg (outside code that can't be had): a template
// message a packer can fill.
package com.alibaba.mobileim.channel.message.template;

public interface ITemplatePackerMsg extends ITemplateMsg {

    String getContent();

    void setTmpid(int tmpid);

    void setTmp(String tmp);

    void setData(String data);

    void setLayout(String layout);

    void setTitle(String title);

    void setIcon(String icon);

    void setSummary(String summary);

    void setGroupid(String groupId);

    void setGroupType(int groupType);

    void setDegreeText(String degreeText);

    void setDegreeType(String degreeType);

    void setExpiretime(int expireTime);

    void setAction(String action);
}
