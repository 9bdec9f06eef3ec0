// Stands in for the IM library's ITemplateMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message.template;

public interface ITemplateMsg {

    int getTmpid();

    String getTmp();

    String getData();

    String getLayout();

    String getTitle();

    String getIcon();

    String getSummary();

    String getGroupid();

    int getGroupType();

    String getDegreeText();

    String getDegreeType();

    int getExpiretime();

    String getAction();

    String getUsertrackArgs();
}
