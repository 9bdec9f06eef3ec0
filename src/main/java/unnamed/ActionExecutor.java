/*
 * Runs an ActionParams request through an ActionHandler, either on the caller's thread or on a new
 * thread. getInstance builds a new executor, handler and bridge on every call, so requests share
 * no handler state; only the static HandlerRegistry singleton is common to all of them.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;

public class ActionExecutor {
    private static HandlerRegistry registry = HandlerRegistry.getInstance();
    private ActionHandler handler = new ActionHandler(new ActionBridge(registry));

    private ActionExecutor() {
    }

    public static synchronized ActionExecutor getInstance() {
        return new ActionExecutor();
    }

    public void execute(final ActionParams params, final IActionCallback callback) {
        // An async request starts a new thread for each call, so the callback also runs on that
        // thread.
        if (params.isAsync()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    executeSync(params, callback);
                }
            }).start();
        } else {
            executeSync(params, callback);
        }
    }

    private void executeSync(ActionParams params, IActionCallback callback) {
        Context context = params.getContext();
        if (context != null) {
            handler.setContext(context);
        }

        String actionUrl = params.getActionUrl();
        if (!TextUtils.isEmpty(actionUrl)) {
            // With no callback there is nowhere to return an Intent, so returnResult is forced off
            // and the handler starts the activity itself.
            if (null == callback) {
                params.setReturnResult(false);
            }
            handler.execute(actionUrl, callback, params.isReturnResult(),params.getExtra());
        }

    }
}
