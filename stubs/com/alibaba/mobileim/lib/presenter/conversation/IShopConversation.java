// Stands in for the IM library's IShopConversation (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.conversation;

/**
 * A conversation with a shop, served by whichever of its staff is online.
 */
public interface IShopConversation extends IP2PConversation {

	/** Moves the conversation to the staff member picked since it was opened, if any. */
	void checkTargetId();
}
