/*
 * On a successful member removal, deletes that member's row for this group from the local contact
 * database, then passes the original arguments on to the delegate.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;

class TribeMemberRemoveCallback extends TribeManager.ForwardingCallback {
    final long tribeId;
    final String userId;
    final TribeManager tribeManager;
    
    TribeMemberRemoveCallback(TribeManager manager, IWxCallback delegate, long id, String memberId) {
        manager.super(delegate);
        tribeManager = manager;
        tribeId = id;
        userId = memberId;
    }

    @Override
    public void onSuccess(Object... args) {
        // The tribe id is turned into text by appending it to an empty string; a row is deleted
        // only when both the tribe id and the user id match.
        ContactDbHelper.delete(tribeManager.context, TribesConstract.a.a, tribeManager.account.getEncodedId(), "tribe_id=? and user_id=?", (new String[] {
            (new StringBuilder()).append("").append(tribeId).toString(), userId
        }));
        // This callback reports through the base-class delegate instead of a separate callback
        // field.
        if(delegate != null)
            delegate.onSuccess(args);
    }
}
