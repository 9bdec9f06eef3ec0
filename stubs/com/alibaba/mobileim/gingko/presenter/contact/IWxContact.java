// Stands in for the IM library's IWxContact (outside code that can't be had).
package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * A contact as the contacts cache keeps it: kind, status and profile freshness.
 */
public interface IWxContact extends IContact, IYWContact {

	/** The full pinyin of the name, one entry per reading. */
	String[] getPinyins();

	/** 1 for a friend in the contacts list; other values for strangers, blocked users, ... */
	int getType();

	/** 0 online, other values offline or away. */
	int getOnlineStatus();

	boolean isBlocked();

	boolean isSeller();

	/** true when the profile has not been fetched from the server yet. */
	boolean isNeedRequestServer();

	/** When the profile was last fetched, in milliseconds. */
	long getLastUpdateProfile();

	void setLastUpdateProfile(long time);
}
