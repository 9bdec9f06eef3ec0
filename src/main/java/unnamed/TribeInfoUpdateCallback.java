/*
 * After a successful update request, copies the requested name, bulletin and check mode onto the
 * local group record and returns it. Only supplied values are applied: empty strings and a check
 * mode of -1 mean leave unchanged. The record is persisted only when something was applied.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;

class TribeInfoUpdateCallback extends TribeManager.ForwardingCallback {
    final long tribeId;
    final String tribeName;
    final String bulletin;
    final int checkMode;
    final IWxCallback callback;
    final TribeManager tribeManager;
    
    TribeInfoUpdateCallback(TribeManager manager, IWxCallback delegate, long id, String name, String tribeBulletin, int mode, IWxCallback wxCallback) {
        manager.super(delegate);
        tribeManager = manager;
        tribeId = id;
        tribeName = name;
        bulletin = tribeBulletin;
        checkMode = mode;
        callback = wxCallback;
    }

    @Override
    public void onSuccess(Object... args) {
        boolean changed = false;
        // An unknown group gets a new record holding only the id; if every value is empty, it is
        // returned without being persisted.
        TribeInfo tribeModel = (TribeInfo)tribeManager.getSingleTribe(tribeId);
        if(tribeModel == null)
        {
            tribeModel = new TribeInfo();
            tribeModel.setTribeId(tribeId);
        }
        if(!TextUtils.isEmpty(tribeName))
        {
            tribeModel.setTribeName(tribeName);
            changed = true;
        }
        if(!TextUtils.isEmpty(bulletin))
        {
            tribeModel.setTribeBulletin(bulletin);
            changed = true;
        }
        // -1 is the no-change marker; any other value, including 0, is applied.
        if(checkMode != -1)
        {
            tribeModel.setCheckMode(checkMode);
            changed = true;
        }
        if(changed) {
            tribeManager.persistTribe(tribeModel);
        }
        // The callback runs even when nothing changed, and then receives the unmodified record.
        if(callback != null){
            callback.onSuccess(new Object[] {
                tribeModel
            });
        }
    }
}
