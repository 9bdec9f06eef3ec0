// Stands in for the IM library's YWOnlineContact (outside code that can't be had).
package com.alibaba.mobileim.contact;

/**
 * The online status of a contact: 0 online, other values offline or away.
 */
public class YWOnlineContact {

	private int onlineStatus;

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}
}
