// Stands in for the IM library's EServiceContact (outside code that can't be had).
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

/**
 * A customer-service contact: a user id within an app group.
 */
public class EServiceContact implements Serializable {

	private final String userId;
	private final int appId;

	public EServiceContact(String userId, int appId) {
		this.userId = userId;
		this.appId = appId;
	}

	public String getUserId() {
		return userId;
	}

	public int getAppId() {
		return appId;
	}
}
