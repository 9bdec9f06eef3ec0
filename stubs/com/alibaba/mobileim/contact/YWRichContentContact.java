// Stands in for the IM library's YWRichContentContact (outside code that can't be had).
package com.alibaba.mobileim.contact;

/**
 * A contact as the contacts cache holds it, with its profile.
 */
public class YWRichContentContact implements IYWContact {

	private final IYWContact contact;

	public YWRichContentContact(IYWContact contact) {
		this.contact = contact;
	}

	@Override
	public String getUserId() {
		return contact.getUserId();
	}

	@Override
	public String getAppKey() {
		return contact.getAppKey();
	}

	@Override
	public String getShowName() {
		return contact.getShowName();
	}

	@Override
	public String getAvatarPath() {
		return contact.getAvatarPath();
	}
}
