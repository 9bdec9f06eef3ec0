// Stands in for the IM library's YWFileMessageBody (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * The content of a file message.
 */
public interface YWFileMessageBody extends YWMessageBody {

	YWMessageType.DownloadState getDownloadState();
}
