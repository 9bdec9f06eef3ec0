// Stands in for the IM library's ProfileCardMessage (outside code that can't be had).
package com.alibaba.mobileim.lib.model.message;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;

/**
 * A profile card message (subtype 52): recommends a user.
 */
public class ProfileCardMessage extends Message implements IProfileCardPackerMessage {

	private String profileCardUserId;
	private String profileCardShowName;
	private String profileCardAvatarUrl;
	private String profileCardSignature;

	/** 1 when the card carries a display name, 0 when it carries only the user id. */
	public int getProfileType() {
		return TextUtils.isEmpty(profileCardShowName) ? 0 : 1;
	}

	@Override
	public String getProfileCardUserId() {
		return profileCardUserId;
	}

	@Override
	public void setProfileCardUserId(String userId) {
		this.profileCardUserId = userId;
	}

	@Override
	public String getProfileCardShowName() {
		return profileCardShowName;
	}

	@Override
	public void setProfileCardShowName(String showName) {
		this.profileCardShowName = showName;
	}

	@Override
	public String getProfileCardAvatarUrl() {
		return profileCardAvatarUrl;
	}

	@Override
	public void setProfileCardAvatarUrl(String url) {
		this.profileCardAvatarUrl = url;
	}

	@Override
	public String getProfileCardSignature() {
		return profileCardSignature;
	}

	@Override
	public void setProfileCardSignature(String signature) {
		this.profileCardSignature = signature;
	}
}
