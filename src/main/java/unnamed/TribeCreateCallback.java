/*
 * Handles a successful group-creation reply. It decodes the reply payload into the new group's id
 * and name, builds a local record with the current user as host and only member, registers it
 * through the manager's activateTribe, and hands that record to the optional result callback.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;

class TribeCreateCallback extends TribeManager.ForwardingCallback {
    final String bulletin;
    final TribeManager tribeManager;
    final IWxCallback callback;
    
    /**
     * The delegate goes to the enclosing manager's forwarding base through the qualified super
     * call; the bulletin is kept here because the record takes it from the request, not from the
     * reply.
     */
    TribeCreateCallback(TribeManager manager, IWxCallback delegate, String tribeBulletin, IWxCallback wxCallback) {
        manager.super(delegate);
        tribeManager = manager;
        bulletin = tribeBulletin;
        callback = wxCallback;
    }

    @Override
    public void onSuccess(Object... args) {
        CreateTribePacker createTribePacker;

        // The cast assumes args[0] is an ImRspTribe; nothing checks the argument count or type
        // first.
        ImRspTribe rspTribe = (ImRspTribe)args[0];
        createTribePacker = new CreateTribePacker();
        createTribePacker.unpackData(rspTribe.getRspData());
        TribeInfo tribeModel = new TribeInfo();
        tribeModel.setTribeId(createTribePacker.getTid());
        tribeModel.setTribeName(createTribePacker.getTribeName());
        tribeModel.setTribeBulletin(bulletin);
        tribeModel.setRole(YWTribeRole.TRIBE_HOST.description);
        tribeModel.setRecType(2);
        tribeModel.setMemberCount(1);
        // The master is the current login id, matching the host role set above.
        tribeModel.setMaster(tribeManager.imContext.getLid());
        tribeModel.setRecType(2);
        tribeModel.setAtFlag(1);
        tribeManager.activateTribe(tribeModel);
        if(callback != null)
            callback.onSuccess(new Object[] {
                tribeModel
            });
       
    }
}
