/*
 * On success, builds a minimal group record and passes it to the manager's activateTribe, then
 * forwards the raw reply arguments to the optional callback.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

class TribeStatusCallback extends TribeManager.ForwardingCallback {
    final long tribeId;
    final IWxCallback callback;
    final TribeManager tribeManager;
    
    TribeStatusCallback(TribeManager manager, IWxCallback delegate, long id, IWxCallback wxCallback) {
        manager.super(delegate);
        tribeManager = manager;
        tribeId = id;
        callback = wxCallback;
    }

    @Override
    public void onSuccess(Object... args) {
        // The record holds only the id plus recType 2 and atFlag 1, the same flags set at
        // creation; no name, role or member count is set.
        TribeInfo tribeModel = new TribeInfo();
        tribeModel.setTribeId(tribeId);
        tribeModel.setRecType(2);
        tribeModel.setAtFlag(1);
        tribeManager.activateTribe(tribeModel);
        if(callback != null)
            callback.onSuccess(args);
    }
}
