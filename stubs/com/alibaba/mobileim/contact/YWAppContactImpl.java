// Stands in for the IM library's YWAppContactImpl (outside code that can't be had).
package com.alibaba.mobileim.contact;

/**
 * A user of an app known only by id: it has no name of its own, so callers name it from its
 * profile or by its id.
 */
public class YWAppContactImpl implements IYWContact {

	private final String userId;
	private final String appKey;
	private String prefix;

	public YWAppContactImpl(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
	}

	/** The 8-character id prefix of the contact's app. */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	@Override
	public String getShowName() {
		return null;
	}

	@Override
	public String getAvatarPath() {
		return null;
	}
}
