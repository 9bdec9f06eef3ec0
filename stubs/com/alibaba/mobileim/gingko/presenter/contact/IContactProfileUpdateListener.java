// Stands in for the IM library's IContactProfileUpdateListener (outside code that can't be had).
package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * Told when contact profiles changed.
 */
public interface IContactProfileUpdateListener {

	/** Any number of profiles changed. */
	void onProfileUpdate();

	/** The profile of one user of an app changed. */
	void onProfileUpdate(String userId, String appKey);
}
