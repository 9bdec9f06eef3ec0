/*
 * Wraps a caller's IWxCallback so that a successful reply is reduced to its response data and
 * handed to the subclass's onResult, while errors and progress pass straight through. onSuccess
 * accepts only a single CascRspSiteApp argument; any other shape is reported to the wrapped
 * callback as error 11 with an empty message. A null wrapped callback silences errors and
 * progress, but onResult still runs.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;

/**
 * Callback of a settings query (BlacklistService.asyncGetSetting): hands the reply's data to
 * onResult and passes errors and progress on to the caller's callback.
 */
public abstract class WxCallbackHandler implements IWxCallback {

    protected IWxCallback callback;

    public WxCallbackHandler(IWxCallback callback) {
        this.callback = callback;
    }

    /** The reply's JSON data. */
    public abstract void onResult(String result);

    @Override
    public void onSuccess(Object... result) {
        if (result != null && result.length == 1 && result[0] instanceof CascRspSiteApp) {
            onResult(((CascRspSiteApp) result[0]).getRspData());
        } else if (callback != null) {
            callback.onError(11, "");
        }
    }

    @Override
    public void onError(int code, String info) {
        if (callback != null) {
            callback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}
