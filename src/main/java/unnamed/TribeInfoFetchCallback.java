/*
 * Applies a fetched group-info reply to local state. The reply is decoded into a TribeInfoItem and
 * merged into the cached group record, or into a new record keyed by the requested id. The result
 * is saved to the manager's cache and written to the contact database before the callback receives
 * it. Replies that are not a single ImRspTribe, or that decode to no item, are dropped without any
 * callback.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;

class TribeInfoFetchCallback extends TribeManager.ForwardingCallback {
    final IWxCallback callback;
    final long tribeId;
    final TribeManager tribeManager;
    
    TribeInfoFetchCallback(TribeManager manager, IWxCallback delegate, long id, IWxCallback wxCallback) {
        manager.super(delegate);
        tribeManager = manager;
        tribeId = id;
        callback = wxCallback;
    }

    @Override
    public void onSuccess(Object... args) {
        // Any other argument shape is ignored silently, so neither the cache nor the callback is
        // touched.
        if(args != null && args.length == 1 && (args[0] instanceof ImRspTribe))
        {
            ImRspTribe rspTribe = (ImRspTribe)args[0];
            TribeUserInfoPacker userInfoPacker = new TribeUserInfoPacker();
            userInfoPacker.unpackData(rspTribe.getRspData());
            Logger.d(TribeManager.logTag, (new StringBuilder()).append("getRspData:").append(rspTribe.getRspData()).toString());
            TribeInfoItem tribeInfoData = userInfoPacker.getUserInfo();
            if(tribeInfoData != null)
            {
                // Reusing the cached record keeps fields not copied below, such as the bulletin,
                // at their cached values; only the seven fields below are overwritten.
                TribeInfo tribeModel = tribeManager.tribeCache.getTribe(tribeId);
                if(tribeModel == null)
                {
                    tribeModel = new TribeInfo();
                    tribeModel.setTribeId(tribeId);
                }
                tribeModel.setTribeName(tribeInfoData.getTribeName());
                tribeModel.setRole(tribeInfoData.getRole());
                tribeModel.setMyTribeNick(tribeInfoData.getMyTribeNick());
                tribeModel.setFormalIconUrl(tribeInfoData.getFormalIconUrl());
                tribeModel.setCheckMode(tribeInfoData.getCheckMode());
                tribeModel.setTribeIcon(tribeInfoData.getTribeIcon());
                tribeModel.setRecType(tribeInfoData.getRecType());
                tribeManager.saveTribeToCache(tribeModel);
                // The database row is built from the same merged record through toContentValues,
                // so the cache and the database get the same values.
                ContactDbHelper.insertOrReplace(tribeManager.context, TribesConstract.d.a, tribeManager.account.getEncodedId(), tribeModel.toContentValues());
                if(callback != null)
                    callback.onSuccess(new Object[] {
                        tribeModel
                    });
            }
        }
    }
}
