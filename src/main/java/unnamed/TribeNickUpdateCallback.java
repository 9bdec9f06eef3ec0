/*
 * Records a successful group nickname change in the in-memory group record, in the manager's
 * member-nick map, and in the member's database row. The callback is notified after the database
 * write, and putMemberNick stores the nick once more at the end.
 */
package unnamed;

import android.content.ContentValues;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;

class TribeNickUpdateCallback extends TribeManager.ForwardingCallback {
    final long tribeId;
    final String nick;
    final String userId;
    final IWxCallback callback;
    final TribeManager tribeManager;
    
    TribeNickUpdateCallback(TribeManager manager, IWxCallback delegate, long id, String tribeNick, String memberId, IWxCallback wxCallback) {
        manager.super(delegate);
        tribeManager = manager;
        tribeId = id;
        nick = tribeNick;
        userId = memberId;
        callback = wxCallback;
    }

    @Override
    public void onSuccess(Object... args) {
        TribeInfo tribeModel = (TribeInfo)tribeManager.getSingleTribe(tribeId);
        // The group record is updated only when the group is loaded; the caches and the database
        // are updated regardless.
        if(tribeModel != null)
            tribeModel.setMyTribeNick(nick);
        ContentValues contentValues = new ContentValues();
        // The map is written only when the cache and its map exist; the nick is later stored again
        // through putMemberNick, keyed by both user and tribe id.
        if(tribeManager.tribeCache != null && tribeManager.tribeCache.getMemberNickMap() != null)
            tribeManager.tribeCache.getMemberNickMap().put(userId, nick);
        // Only user_tribe_nick is written, to this user's row in this tribe.
        contentValues.put("user_tribe_nick", nick);
        ContactDbHelper.update(tribeManager.context, TribesConstract.a.a, tribeManager.account.getEncodedId(), "user_id=? and tribe_id=?", (new String[] {
            userId, String.valueOf(tribeId)
        }), contentValues);
        // The callback gets the raw reply arguments, not the group record.
        if(callback != null)
            callback.onSuccess(args);
        tribeManager.tribeCache.putMemberNick(userId, tribeId, nick);
    }
}
