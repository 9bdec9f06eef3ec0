package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * The file manager of the IM library: downloads the file of a message, or of a URL, to a file on
 * disk.
 */
public abstract class FileDownloadBase {

    /** Downloads the message's file to targetFilePath/targetFileName. */
    public abstract void downloadMessageFile(YWMessage message, String targetFilePath,
                                             String targetFileName, IWxCallback callback);

    /** Downloads the URL to targetFilePath/targetFileName. */
    public abstract void downloadFileFromUrl(String url, String targetFilePath, String targetFileName,
                                             IWxCallback callback);
}
