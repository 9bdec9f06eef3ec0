// Stands in for the IM library's YWImageMessageBody (outside code that can't be had).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;

/**
 * The content of an image message: getContent() and getOriContent() are the image.
 */
public interface YWImageMessageBody extends YWMessageBody {

	String getOriContent();

	/** The image at that resolution. */
	String getContent(YWEnum.ShowImageResolutionType type);

	YWMessageType.DownloadState getDownloadState();

	void setHasDownload(YWMessageType.DownloadState state);
}
