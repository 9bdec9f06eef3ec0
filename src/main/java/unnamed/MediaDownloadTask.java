/*
 * Downloads the media file of an image or audio message and, for animated images, decodes the file
 * into frames that SmileyParser caches. A caller claims the message with tryAddDownloading, then
 * executes the task with one message; downloadMedia stores it in the message field, which the
 * later callbacks read. Local files short-circuit the download: cached or decodable frames for
 * subtype 4, and an existing audio file for subtype 2. Otherwise the file manager downloads with
 * this task as callback, progress reports throttle adapter refreshes, and on success subtype 4
 * files are decoded into frames.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.kit.common.AsyncBaseAdapter;
import com.alibaba.mobileim.utility.IMConstants;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MediaDownloadTask extends
        AsyncTask<YWMessage, Integer, Void>
        implements IWxCallback {
    private static final String TAG = MediaDownloadTask.class.getSimpleName();
    private AsyncBaseAdapter adapter;
    /**
     * Messages that have a task in flight, shared by all instances; tryAddDownloading fills the
     * set and onDownloadFinished removes the entry.
     */
    protected static Set<YWMessage> downloadingMessages = new HashSet<YWMessage>(
            8);
    protected static int progressStep = 10;
    protected int lastProgress;
    private YWMessage message;

    private SmileyParser cacheManager;

    public MediaDownloadTask(AsyncBaseAdapter adapter) {
        this.adapter = adapter;
        cacheManager = SmileyParser.getInstance();
    }

    @Override
    public void onProgress(int arg0) {
        publishProgress(arg0);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgressChanged(values);

    }

    @Override
    protected Void doInBackground(YWMessage... params) {
        return downloadMedia(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onDownloadFinished(result);
    }

    @Override
    public void onSuccess(Object... params) {
        // Must pick the same URL as downloadMedia, which is the original image for subtype 4, so
        // the file name matches the one the download wrote.
        String url = message.getMessageBody().getContent();
        if (message.getSubType() == 4) {
            url = ((YWImageMessageBody)message.getMessageBody()).getOriContent();
        }
        final String fileName = FileUtil.getFileName(url);
        // 动态图片：解析帧并缓存
        if (message.getSubType() == 4) {
            loadFrames(url,fileName);
        }
    }


    /**
     * Decodes the stored file into frames and caches them under the URL. When no frames come out,
     * it falls back to a single still bitmap from ImageCache with a delay of 50. It returns false
     * only when neither path yields anything, which downloadMedia takes as the cue to download.
     */
    private boolean loadFrames(String url,final String fileName) {
        boolean rst=false;
        List<Frame> frames = decodeFrames(WXFileTools.readFile(IMConstants.rootPath
                + java.io.File.separator + fileName));
        if (frames != null && frames.size() > 0) {
            if (cacheManager != null) {
                cacheManager.cacheFrames(url,frames);
            }
            rst=true;
        } else {
            Bitmap bitmap = ImageCache.getBitmap(fileName);
            if (bitmap != null) {
                List<Frame> viewFrames = new Vector<Frame>();
                viewFrames.add(new Frame(bitmap, 50));
                if (cacheManager != null) {
                    cacheManager.cacheFrames(url,viewFrames);
                }
                rst=true;

            }
        }
        return rst;
    }

    protected void onProgressChanged(Integer... values) {
        if (values.length == 1) {
            int progress = values[0];
            // A refresh happens only when progress exceeds lastProgress by more than progressStep:
            // with lastProgress 0 and a step of 10, progress 11 refreshes and progress 10 does
            // not.
            if ((progress - lastProgress) > progressStep) {
                if (adapter != null){
                    Logger.d(TAG,"onProgressUpdate" + progress);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onProgressUpdate(values);
    }

    @Override
    public void onError(int arg0, String arg1) {

    }

    protected Void downloadMedia(YWMessage... params) {
        if (params != null && params.length == 1) {
            // Stored here because the IWxCallback methods receive no message and read this field
            // instead.
            message = params[0];
            String url = message.getMessageBody().getContent();

            // 动态图片使用原图地址
            if (message.getSubType() == 4) {
                url = ((YWImageMessageBody)message.getMessageBody()).getOriContent();
            }
            String fileName = FileUtil.getFileName(url);
            if ("mounted".equals(Environment.getExternalStorageState())) {
                if (message.getSubType() == 4) {
                    if (cacheManager != null && cacheManager.hasCached(url)) {//已经解析缓存中了。
                        return null;
                    }
                    if(loadFrames(url, fileName)){
                        return null;
                    }
                } else if (message.getSubType() == 2) {
                    // 语音文件已存在
                    File file = new File(IMConstants.rootPath, fileName);
                    // Marks the audio body as downloaded so the adapter can show it without a new
                    // download.
                    if (file.exists()) {
                        ((YWAudioMessageBody)message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.success);
                        return null;
                    }
                }
            }

            // Reached when storage is unmounted, nothing local was usable, or the subtype is
            // neither 4 nor 2; an invalid URL ends the task with no download.
            if (URLUtil.isValidUrl(url)) {
                WXAPI.getInstance().getFileManager().downloadMessageFile(message, IMConstants.rootPath,
                        fileName, this);
            }
        }
        return null;
    }

    /**
     * On OutOfMemoryError it keeps only the first decoded frame, recycles the rest and clears
     * TypedBitmapCache. The stream is closed on both paths.
     */
    private List<Frame> decodeFrames(InputStream in) {
        List<Frame> frames = null;
        if (in != null) {
            FrameDecoder decoder = new FrameDecoder();
            try {
                decoder.read(in);
                frames = decoder.getFrames();
            } catch (OutOfMemoryError e) {
                Logger.e(TAG,e.getMessage(),e);
                Logger.w(TAG,e);
                frames = decoder.getFrames();
                if (frames != null) {
                    // 内存不足时只保留第一帧
                    for (int i = frames.size() - 1; i > 0; i--) {
                        Frame frame = frames.remove(i);
                        if(frame!=null && frame.getBitmap()!=null)frame.getBitmap().recycle();
                    }
                }
                TypedBitmapCache.clearAll();

            }
            try {
                in.close();
            } catch (IOException e) {
                Logger.w(TAG,e);
            }
        }
        if (frames != null) {
            // When every delay is zero, each frame gets 50; a single nonzero delay leaves all
            // delays as decoded. For example, delays 0,0,0 become 50,50,50, while 0,100,0 stay as
            // they are. An empty list changes nothing.
            boolean notSupportDely = true;
            for (Frame frame : frames) {
                if (frame.getDelay() != 0) {
                    notSupportDely = false;
                    break;
                }
            }
            if (notSupportDely) {
                for (Frame frame : frames) {
                    frame.setDelay(50);
                }
            }
        }
        return frames;
    }


    protected void onDownloadFinished(Void result) {
        super.onPostExecute(result);
        // Releases the message so a later tryAddDownloading for it returns false again.
        downloadingMessages.remove(message);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true if the message is already claimed; otherwise it claims the message and returns
     * false. Membership follows YWMessage's equals and hashCode.
     */
    public static boolean tryAddDownloading(YWMessage message) {
        if (downloadingMessages.contains(message)) {
            return true;
        } else {
            downloadingMessages.add(message);
            return false;
        }
    }
}
