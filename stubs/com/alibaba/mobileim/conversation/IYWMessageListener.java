// Stands in for the IM library's IYWMessageListener (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * Told when the messages of a conversation change.
 */
public interface IYWMessageListener {

	/** Messages were changed or removed. */
	void onItemUpdated();

	/** A new message arrived. */
	void onItemComing();

	/** The other side's input status: 0 stopped, otherwise typing or speaking. */
	void onInputStatus(byte status);
}
