// Stands in for the IM library's IYWContactOperateNotifyListener (outside code that can't be had).
package com.alibaba.mobileim.contact;

/**
 * Told of friend requests and their outcomes.
 */
public interface IYWContactOperateNotifyListener {

	/** Someone asks to become a friend, with a remark. */
	void onVerifyAddRequest(IYWContact contact, String remark);

	/** The other side turned down this account's request. */
	void onDenyVerifyRequest(IYWContact contact);

	/** The other side accepted this account's request. */
	void onAcceptVerifyRequest(IYWContact contact);

	/** A friend was added from another device. */
	void onSyncAddOKNotify(IYWContact contact);

	/** A friend was deleted. */
	void onDeleteOKNotify(IYWContact contact);
}
