// Stands in for the IM library's IProfileCardMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message.profilecard;

public interface IProfileCardMsg {

    byte[] getBlob();

    String getProfileCardUserId();

    String getProfileCardShowName();

    String getProfileCardAvatarUrl();

    String getProfileCardSignature();
}
