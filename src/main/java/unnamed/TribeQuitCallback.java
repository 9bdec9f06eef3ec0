/*
 * After a successful leave request, calls the manager's quitTribe with the group id, then forwards
 * the raw reply arguments to the optional callback.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

class TribeQuitCallback extends TribeManager.ForwardingCallback {
    final long tribeId;
    final IWxCallback callback;
    final TribeManager tribeManager;
    
    TribeQuitCallback(TribeManager manager, IWxCallback delegate, long id, IWxCallback wxCallback) {
        manager.super(delegate);
        tribeManager = manager;
        tribeId = id;
        callback = wxCallback;
    }

    @Override
    public void onSuccess(Object... args) {
        // The manager runs before the callback, so the local change is already made when the
        // caller is notified.
        tribeManager.quitTribe(tribeId);
        if(callback != null)
            callback.onSuccess(args);
    }
}
