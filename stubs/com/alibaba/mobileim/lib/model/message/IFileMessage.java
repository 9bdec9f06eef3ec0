// Stands in for the IM library's IFileMessage (outside code that can't be had).
package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.conversation.YWMessageType;

/**
 * A message whose content is a file (audio, image) that is downloaded to show it.
 */
public interface IFileMessage {

	YWMessageType.DownloadState getDownloadState();
}
