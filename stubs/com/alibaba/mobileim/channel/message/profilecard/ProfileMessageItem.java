// Stands in for the IM library's ProfileMessageItem (outside code that can't be had).
package com.alibaba.mobileim.channel.message.profilecard;

import com.alibaba.mobileim.channel.message.MessageItem;

public class ProfileMessageItem extends MessageItem implements IProfileCardPackerMessage {

    private String userId;
    private String showName;
    private String avatarUrl;
    private String signature;

    public ProfileMessageItem(long msgId) {
        super(msgId);
    }

    @Override
    public String getProfileCardUserId() {
        return userId;
    }

    @Override
    public void setProfileCardUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getProfileCardShowName() {
        return showName;
    }

    @Override
    public void setProfileCardShowName(String showName) {
        this.showName = showName;
    }

    @Override
    public String getProfileCardAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public void setProfileCardAvatarUrl(String url) {
        avatarUrl = url;
    }

    @Override
    public String getProfileCardSignature() {
        return signature;
    }

    @Override
    public void setProfileCardSignature(String signature) {
        this.signature = signature;
    }
}
