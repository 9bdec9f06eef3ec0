/*
 * Sends the library's log calls to android.util.Log at the matching level. Each message goes
 * through String.valueOf first, so a null message is logged as the text "null". uploadIMLog passes
 * a file name to LogUpload and then reports success to the caller.
 */
package unnamed;

import android.util.Log;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.log.LogUpload;

/**
 * Log facade of the IM library over android.util.Log.
 */
public class Logger {

    public static void v(String tag, String msg) {
        // String.valueOf turns a null msg into "null", so Log always receives a non-null string.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable tr) {
        // No message is given, so only the throwable is logged.
        Log.w(tag, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Uploads the IM log under the given file name and tells the callback when it is done.
     */
    public static void uploadIMLog(String fileName, IWxCallback callback) {
        LogUpload.uploadLogFile(fileName);
        // The callback is optional. When given, it gets onSuccess as soon as uploadLogFile
        // returns, and no other callback method is ever called.
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
