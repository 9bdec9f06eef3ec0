// Stands in for the IM library's YWMessage (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * A chat message as the screens and the host app see it.
 */
public interface YWMessage {

	long getMsgId();

	/** The kind of message: 0 text, 1 image, 2 audio, 8 geo, 17 template, 66 app card, ... */
	int getSubType();

	String getContent();

	/** Send time in seconds. */
	long getTime();

	String getConversationId();

	/** The author's long id. */
	String getAuthorId();

	String getAuthorUserId();

	String getAuthorUserName();

	String getAuthorAppkey();

	YWMessageType.SendState getHasSend();

	/** 1 when the message @-mentions someone. */
	int getAtFlag();

	/** The content by kind: cast to YWImageMessageBody, YWAudioMessageBody, ... after the subtype. */
	YWMessageBody getMessageBody();
}
