// Stands in for the IM library's IYWContactCacheUpdateListener (outside code that can't be had).
package com.alibaba.mobileim.contact;

/**
 * Told when the friends list of an account changed.
 */
public interface IYWContactCacheUpdateListener {

	void onFriendCacheUpdate(String sid, String accountId);
}
