// Stands in for the IM library's YWImageMessageBody (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * The content of an image message: getContent() is the thumbnail, getOriContent() the original.
 */
public interface YWImageMessageBody extends YWMessageBody {

	String getOriContent();

	YWMessageType.DownloadState getDownloadState();

	void setHasDownload(YWMessageType.DownloadState state);
}
