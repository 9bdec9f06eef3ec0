// Stands in for the IM library's message body type (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * The content of a message.
 */
public interface YWMessageBody {

	String getContent();

	/** A one-line summary for lists and notifications. */
	String getSummary();

	/** Data the sender attached for the local side only; null when none. */
	Object getExtraData();
}
