/*
 * Downloads a file by URL through the shared cloud HTTP client and writes the returned bytes to
 * the given directory and file name. For a message, the download runs on the calling thread,
 * tracks progress on the message and saves its download and read state to the database under the
 * session's lid, so setSession must be called first. For a bare URL, the work runs on the thread
 * pool and touches no database. Bad arguments are reported through the callback, if any, before
 * any download starts.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.WXFileTools;

/**
 * Downloads the file of a message or of a URL and writes it to a
 * caller-specified location on disk.
 */
public class MessageFileDownloader extends FileDownloadBase {

    /**
     * Supplies the lid for the database update in downloadMessageFile; it is not checked for null.
     */
    private AccountSession session;

    public void setSession(AccountSession session) {
        this.session = session;
    }

    /**
     * Downloads the file of a message and records the download state in the database.
     *
     * @param message        the message whose file is downloaded
     * @param targetFilePath target path
     * @param targetFileName target file name
     * @param callback       callback, may be null
     */
    @Override
    public void downloadMessageFile(final YWMessage message, final String targetFilePath,
            final String targetFileName, final IWxCallback callback) {
        // Rejected input is reported at once on the calling thread, and the message's state is
        // left unchanged.
        if (message == null || TextUtils.isEmpty(targetFilePath) || TextUtils.isEmpty(targetFileName)) {
            if (callback != null) {
                callback.onError(6, "message 或者 targetFilePath 或者 taregetFileName 为空");
            }
            return;
        }
        final Message msg = (Message) message;
        msg.setDownloadProgress(0);
        String url;
        // Image messages fetch the preview URL; any other subtype takes its URL from the message
        // content.
        if (msg.getSubType() == 1) {
            url = msg.getImagePreUrl();//先获取图片的预览图地址
        } else {
            url = msg.getContent();
        }
        final String urlStr = url;
        if (TextUtils.isEmpty(urlStr)) {
            if (callback != null) {
                callback.onError(0, "文件地址为空");
            }
            return;
        }
        // Blocks until the bytes arrive; the wrapper keeps the message's progress current and
        // forwards every error with code 1, whatever code the client gave.
        byte[] data = CloudHttpClient.getInstance().requestResourceWithCallback(urlStr, new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onProgress(int progress) {
                msg.setDownloadProgress(progress);
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onError(int errCode, String description) {
                if (callback != null) {
                    callback.onError(1, description);
                }
            }
        });
        // Data present means success: the file is written, the state saved, and progress set to
        // 100 only after the row is updated.
        if (data != null) {
            WXFileTools.writeFile(targetFilePath, targetFileName,
                    data);
            msg.setHasDownload(YWMessageType.DownloadState.success);
            // Subtype 2 messages keep their read state; every other subtype is marked read on
            // download.
            if (msg.getSubType() != 2) {
                msg.setHasRead(YWMessageType.ReadState.read);
            }
            ContactDbHelper
                    .update(IMChannel.c(),
                            Constract.g.a, session.getLid(),
                            "messageId=? and sendId=? and conversationId=?", new String[] {
                            String.valueOf(msg.getMsgId()),
                            msg.getAuthorId(),
                            msg.getConversationId()
                    }, msg.getContentValues());
            msg.setDownloadProgress(100);
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            // A failed download is saved too, so the row records the failure.
            msg.setHasDownload(YWMessageType.DownloadState.fail);
            ContactDbHelper
                    .update(IMChannel.c(),
                            Constract.g.a, session.getLid(),
                            "messageId=? and sendId=? and conversationId=?", new String[] {
                            String.valueOf(msg.getMsgId()),
                            msg.getAuthorId(),
                            msg.getConversationId()
                    }, msg.getContentValues());
            if (callback != null) {
                callback.onError(8, "下载文件失败");
            }
        }
    }

    @Override
    public void downloadFileFromUrl(final String url, final String targetFilePath,
            final String targetFileName, final IWxCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(targetFilePath) || TextUtils.isEmpty(targetFileName)) {
            if (callback != null) {
                callback.onError(6, "url 或者 targetFilePath 或者 taregetFileName 为空");
            }
            return;
        }
        // Runs on the pool, so callbacks arrive off the calling thread; the caller's callback goes
        // straight to the client, with no wrapper.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                byte[] data = CloudHttpClient.getInstance().requestResourceWithCallback(url, callback);
                if (data != null) {
                    WXFileTools.writeFile(targetFilePath, targetFileName,
                            data);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onError(8, "下载文件失败");
                    }
                }
            }
        });
    }
}
