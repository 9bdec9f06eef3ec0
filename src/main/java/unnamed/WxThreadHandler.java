/*
 * Provides one process-wide background thread with a Handler bound to its looper. The holder class
 * creates and starts the thread on the first getInstance call, and tasks posted to the handler run
 * one at a time in post order.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

public class WxThreadHandler {

    private Handler handler;
    private static String ThreadTag = "WxThreadHandler";
    private WxThreadHandler() {
        init();
    }

    public Handler getHandler() {
        return handler;
    }
    private void init() {
        Logger.d(ThreadTag, ThreadTag + " init");
        HandlerThread handlerThread = new HandlerThread(ThreadTag);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    static class Holder {
        private static final WxThreadHandler INSTANCE = new WxThreadHandler();
    }

    public static WxThreadHandler getInstance() {
        return Holder.INSTANCE;
    }
}
