// Stands in for the IM library's IYWContactProfileCallback (outside code that can't be had).
package com.alibaba.mobileim.contact;

/**
 * Supplies the profile (name, avatar) of a user of the account's own app; null when unknown.
 */
public interface IYWContactProfileCallback {

	IYWContact onFetchContactInfo(String userId);
}
