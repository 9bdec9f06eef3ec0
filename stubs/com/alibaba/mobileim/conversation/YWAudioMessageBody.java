// Stands in for the IM library's YWAudioMessageBody (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * The content of an audio message.
 */
public interface YWAudioMessageBody extends YWMessageBody {

	YWMessageType.DownloadState getDownloadState();

	void setHasDownload(YWMessageType.DownloadState state);
}
