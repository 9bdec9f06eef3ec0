// Stands in for the IM library's YWMessageType (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * States of a message.
 */
public class YWMessageType {

	public enum SendState {
		init, sending, sended, failed, received
	}

	public enum ReadState {
		unread, read
	}

	public enum DownloadState {
		init, success, fail
	}
}
