// Stands in for the IM library's IContactListListener (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.contact;

/**
 * Told when the contacts list changed.
 */
public interface IContactListListener {

	/** Contacts of these kinds (type bits) changed. */
	void onChange(int contactType);

	void onDeleteContact(String[] userIds);
}
