// Stands in for the IM library's IProfileCardPackerMessage (outside code that can't be had): a
// profile card message a packer can fill.
package com.alibaba.mobileim.channel.message.profilecard;

public interface IProfileCardPackerMessage extends IProfileCardMsg {

    void setProfileCardUserId(String userId);

    void setProfileCardShowName(String showName);

    void setProfileCardAvatarUrl(String url);

    void setProfileCardSignature(String signature);
}
