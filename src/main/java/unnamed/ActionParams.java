/*
 * Carries one request's settings from ActionDispatcher to ActionExecutor: whether to run on a new
 * thread, the context, the action string, whether an Intent is handed back instead of started, and
 * an extra. Defaults are async with no returned result. extra has no setter here, so getExtra
 * returns null.
 */
package unnamed;

import android.content.Context;

public class ActionParams {
    private boolean async = true;
    private Context context;
    private String actionUrl;
    private boolean returnResult = false;
    private Object extra;

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public boolean isReturnResult() {
        return returnResult;
    }

    public void setReturnResult(boolean returnResult) {
        this.returnResult = returnResult;
    }
    
    public Object getExtra() {
        return extra;
    }
    
}
