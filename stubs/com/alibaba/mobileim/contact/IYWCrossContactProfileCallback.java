// Stands in for the IM library's IYWCrossContactProfileCallback (outside code that can't be had).
package com.alibaba.mobileim.contact;

/**
 * Supplies the profile of a user of any app; null when unknown. Profiles fetched from the server
 * are handed in through updateContactInfo.
 */
public interface IYWCrossContactProfileCallback {

	IYWContact onFetchContactInfo(String userId, String appKey);

	void updateContactInfo(IYWContact contact);
}
