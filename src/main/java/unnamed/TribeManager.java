/*
 * Keeps an account's tribes and their members in step across three places: the in-memory
 * TribeCache, the per-account rows written through ContactDbHelper, and the IYWTribeChangeListener
 * objects registered here. Most caller requests pass a callback to TribeOperationMgr. On success
 * that callback rewrites the cached TribeInfo and writes its content values, then posts listener
 * notifications and caller callbacks to the main looper. Pushes arrive through the
 * ITribeMessageCallback methods as invites, ordinary tribe messages and system messages; system
 * messages are routed to quitTribe, updateMemberNick and handleSysMessage. Cache writes through
 * saveTribeToCache are posted, so a notification posted afterwards on the same handler sees the
 * updated cache.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeOperationMgr;
import com.alibaba.mobileim.gingko.presenter.tribe.callback.GetTribeCallback;
import com.alibaba.mobileim.gingko.presenter.tribe.callback.GetTribeMemberCallback;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.lib.presenter.account.IAccount;
import com.alibaba.mobileim.lib.presenter.message.MessageList;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.Base64Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.taobao.statistic.TBS;

public class TribeManager implements ITribeMessageCallback, ITribeManager {
    /**
     * Tag used by every Logger call in this class.
     */
    static final String logTag = TribeManager.class.getSimpleName();
    /**
     * 帐号信息
     */
    AccountInfo account;
    /**
     * 上下文Context
     */
    Context context;

    /**
     * Session used only to reach the contact service in getTribeShowName.
     */
    AccountSession imContext;
    /**
     * Filled from imContext on the first getTribeShowName call; while it is still null, that
     * lookup is retried on each call and both contact lookups are skipped.
     */
    private YWContactManagerImpl contactManager;
    /**
     * Handler on the main looper used by TribeOpCallback and onTribeMessage, so their posted work
     * runs on the same thread as mainHandler's.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper());
    /**
     * The single in-memory cache of TribeInfo objects and member nicks; every method here shares
     * it and getTribeCache hands it out.
     */
    TribeCache tribeCache;
    /**
     * Nothing in this class writes it except setTribeLoeaded, and isTribeLoaded reads it back.
     */
    public boolean tribeLoaded = false;
    /**
     * Main-looper handler for cache puts, listener callbacks and caller callbacks. Posts from one
     * handler run in the order they were made, and the code relies on this whenever a cache put is
     * posted before a notification.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so each listener loop iterates a snapshot and a listener may add or remove
     * listeners during a callback without a ConcurrentModificationException.
     */
    private List<IYWTribeChangeListener> tribeListeners = new CopyOnWriteArrayList<IYWTribeChangeListener>();

    public void notifyTribesChanged(long[] tribeIds) {
        for (IYWTribeChangeListener listener : tribeListeners) {
        }
    }

    public void notifyTribeChanged(TribeInfo tribeModel) {
        for (IYWTribeChangeListener listener : tribeListeners) {
        }
    }

    public void notifyTribeChangedById(long tribeId) {
        for (IYWTribeChangeListener listener : tribeListeners) {
        }
    }

    /**
     * Work is posted to the main looper, so any thread may call this. A tribe absent from the
     * cache is left alone. Otherwise the tribe keeps its cached entry with cache type 0. Listeners
     * are notified, its system messages are removed, and so are its row matched by tribeid and its
     * member rows matched by tribe_id. After this, storage no longer holds the tribe while memory
     * still does.
     */
    @Override
    public void quitTribe(final long tribeId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TribeInfo tm = tribeCache.getTribe(tribeId);
                if (tm != null) {
                    tm.setCacheType(0);
                    tribeCache.putTribe(tm);
                    notifyTribeChangedById(tm.getTribeId());
                    clearTribeSystemMessages(tribeId);
                    ContactDbHelper.delete(context, TribesConstract.d.a, account.getEncodedId(), "tribeid=?", new String[]{String.valueOf(tribeId)});
                    ContactDbHelper.delete(context, TribesConstract.a.a, account.getEncodedId(), "tribe_id=?", new String[]{String.valueOf(tribeId)});
                }
            }
        });
    }

    /**
     * Sends receive type 0 with the tribe's current at flag. TribeOpCallback applies the same two
     * values locally only after success, so an error leaves the local tribe untouched. tribe must
     * be a TribeInfo because of the cast.
     */
    @Override
    public void blockTribe(ITribe tribe, IWxCallback callback) {
        BlacklistService.getInstance().configTribeMsgReceiveSettings2(account, tribe.getTribeId(), 0, tribe.getAtFlag(), 10,
                new TribeOpCallback((TribeInfo) tribe, 0, tribe.getAtFlag(), callback));

    }

    /**
     * Sends receive type 2 with at flag 1; TribeOpCallback applies them locally as described for
     * blockTribe.
     */
    @Override
    public void unblockTribe(ITribe tribe, IWxCallback callback) {
        BlacklistService.getInstance().configTribeMsgReceiveSettings2(account, tribe.getTribeId(), 2, 1, 10,
                new TribeOpCallback((TribeInfo) tribe, 2, 1, callback));

    }

    /**
     * Sends receive type 1 with at flag 1, applied locally only on success.
     */
    @Override
    public void receiveNotAlertTribeMsg(ITribe tribe, IWxCallback callback) {
        BlacklistService.getInstance().configTribeMsgReceiveSettings2(account, tribe.getTribeId(), 1, 1, 10,
                new TribeOpCallback((TribeInfo) tribe, 1, 1, callback));
    }

    /**
     * Sends receive type 0 and at flag 0, so the receive type becomes 0 whatever it was before.
     */
    @Override
    public void blockAtMessage(ITribe tribe, IWxCallback callback) {
        BlacklistService.getInstance().configTribeMsgReceiveSettings2(account, tribe.getTribeId(), 0, 0, 10,
                new TribeOpCallback((TribeInfo) tribe, 0, 0, callback));
    }

    /**
     * Keeps the tribe's current receive type and changes only the at flag, setting it to 1.
     */
    @Override
    public void unblockAtMessage(ITribe tribe, IWxCallback callback) {
        BlacklistService.getInstance().configTribeMsgReceiveSettings2(account, tribe.getTribeId(), tribe.getMsgRecType(), 1, 10,
                new TribeOpCallback((TribeInfo) tribe, tribe.getMsgRecType(), 1,
                        callback));
    }

    @Override
    public List<ITribe> getTribes() {
        // The result is a new list, so callers may change it without touching the cache.
        List<ITribe> ts = new ArrayList<ITribe>();
        ts.addAll(tribeCache.getTribeList());
        // An empty cache triggers a synchronous load from storage on the calling thread, followed
        // by a second copy. If storage is empty too, the caller gets an empty list.
        if (ts.size() == 0) {
            tribeCache.load(context, account);
            ts.addAll(tribeCache.getTribeList());
        }

        return ts;
    }

    /**
     * Replaces the local tribe list with the list delivered to GetTribeCallback. start feeds the
     * elapsed milliseconds that are reported with both the success event and the failure event.
     */
    @Override
    public void syncTribes(final IWxCallback callback) {
        final long start = SystemClock.elapsedRealtime();
        TribeOperationMgr.a(account, new GetTribeCallback(null, new GetTribeCallback.GetTribeListner() {

            @Override
            public void onFinish(boolean success, final List<TribeInfoItem> tribeInfoResponses, final int code,
                                 String result) {
                if (success) {
                    // A successful call with no list still reports success, with an empty
                    // ArrayList, on the main looper, and changes nothing locally.
                    if (tribeInfoResponses == null) {
                        mainHandler.post(new Runnable() {

                            public void run() {
                                if (callback != null)
                                    callback.onSuccess(new ArrayList());
                            }

                        });
                        return;
                    }

                    final List<TribeInfo> finalTribes = new ArrayList<TribeInfo>();
                    final List<ContentValues> values = new ArrayList<ContentValues>();
                    List<TribeInfo> localTribes = tribeCache.getTribeList();

                    // Every local tribe is first marked 0, and the loop below marks each returned
                    // tribe 1. Running them in the other order would leave the returned tribes at
                    // 0.
                    for (TribeInfo tribeModel : localTribes) {
                        tribeModel.setCacheType(0);
                    }

                    for (TribeInfoItem tribeInfoResponse : tribeInfoResponses) {
                        // A cached object is reused when one exists, so other holders of it see
                        // the refreshed profile. Otherwise a new TribeInfo is filled from the
                        // response.
                        TribeInfo tribeModel = tribeCache.getTribe(tribeInfoResponse.getTribeId());
                        if (tribeModel == null) {
                            tribeModel = new TribeInfo();
                        }
                        tribeModel.loadFromProfile(tribeInfoResponse);
                        tribeModel.setTribeIcon(tribeModel.getTribeIcon());

                        // Each returned tribe gets cache type 1 and contributes one ContentValues
                        // row, and bulkInsert below writes these rows together.
                        tribeModel.setCacheType(1);
                        values.add(tribeModel.toContentValues());
                        finalTribes.add(tribeModel);

                    }

                    // Local tribes still at 0 after the response loop are written one at a time,
                    // so their stored cache type becomes 0 as well. Example: local A and B,
                    // response A and C. If the cache hands back the same A object, only B is still
                    // 0 and is persisted here, while A and C go through bulkInsert.
                    int len = localTribes.size();
                    for (int i = 0; i < len; i++) {
                        TribeInfo localTribe = localTribes.get(i);
                        if (localTribe.getCacheType() == 0) {
                            persistTribe(localTribe);
                        }
                    }


                    ContactDbHelper.bulkInsert(context, TribesConstract.d.a, account.getEncodedId(),
                            values.toArray(new ContentValues[values.size()]));
                    // Notification and the replacement of the list from getTribeList happen on the
                    // main looper, after the storage writes were issued on the callback's thread.
                    // tribeIds holds the returned ids in response order. An empty response
                    // notifies no one but still empties that list.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            int len = finalTribes.size();
                            if (len > 0) {
                                long[] tribeIds = new long[len];
                                for (int i = 0; i < len; i++) {
                                    tribeIds[i] = finalTribes.get(i).getTribeId();
                                }
                                notifyTribesChanged(tribeIds);
                            }
                            localTribes.clear();
                            localTribes.addAll(finalTribes);
                            if (callback != null)
                                callback.onSuccess(finalTribes);
                        }
                    });
                    // Success is reported as "1" together with the elapsed milliseconds since
                    // start; the failure branch below reports "0" with the same timing.
                    TBS.Ext.commitEvent("Page_TribeList", 65127, false, null, "1",
                            String.valueOf(SystemClock.elapsedRealtime() - start), null);
                } else {
                    // 主线程
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null)
                                callback.onError(code, result);
                        }
                    });
                    TBS.Ext.commitEvent("Page_TribeList", 65127, false, null, "0",
                            String.valueOf(SystemClock.elapsedRealtime() - start), null);
                }
            }

        }), 0);
    }

    /**
     * 根据群id获取群信息
     */
    @Override
    public ITribe getTribeInfo(final long tribeId, final IWxCallback callback) {

        // Returns the cached model at once, which may be null; fresh data arrives later through
        // callback. The cached tribe type, or 0 when nothing is cached, is passed to
        // TribeOperationMgr.a along with the id.
        TribeInfo tribeModel = tribeCache.getTribe(tribeId);
        final int tribeType = tribeModel != null ? tribeModel.getTribeType().type : 0;
        TribeOperationMgr.a(account, new IWxCallback() {

            @Override
            public void onProgress(int progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(Object... result) {
                // Only a single ImRspTribe result is handled. Any other success shape ends here
                // and callback is never called.
                if (result != null && result.length == 1 && result[0] instanceof ImRspTribe) {
                    ImRspTribe response = (ImRspTribe) result[0];
                    TribeInfoResponse tribeInfoResponse = new TribeInfoResponse();
                    tribeInfoResponse.unpackData(response.getRspData());


                    Logger.d(logTag, "getRspData:" + response.getRspData());
                    TribeInfoItem tribeInfoData = tribeInfoResponse.getTribeInfoData();
                    // When the body has no tribe info data, callback is not called either.
                    if (tribeInfoData != null) {
                        TribeInfo tribeModel = tribeCache.getTribe(tribeId);
                        // An unknown tribe starts with at flag 1 and receive type 2 before the
                        // server fields are copied in.
                        if (tribeModel == null) {
                            tribeModel = new TribeInfo();
                            tribeModel.setTribeId(tribeId);
                            tribeModel.setAtFlag(1);
                            tribeModel.setRecType(2);
                        }
                        tribeModel.setTribeBulletin(tribeInfoData.getTribeBulletin());
                        tribeModel.setTribeBulletin(tribeInfoData.getTribeBulletin());
                        // The stored icon is the server value with "&wxasynTag=1" appended.
                        tribeModel.setTribeIcon(tribeInfoData.getTribeIcon() + "&wxasynTag=1");
                        tribeModel.setTribeName(tribeInfoData.getTribeName());
                        tribeModel.setMemberCount(tribeInfoData.getMemberCount());
                        tribeModel.setCheckMode(tribeInfoData.getCheckMode());

                        // The cache put is posted, but the storage write below runs now. The
                        // notification is posted after the put on the same handler, so listeners
                        // find the updated cache.
                        saveTribeToCache(tribeModel );

                        ContactDbHelper.insertOrReplace(context, TribesConstract.d.a, account.getEncodedId(),
                                tribeModel.toContentValues());

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyTribesChanged(new long[]{tribeId});
                            }

                        });
                        // callback runs on the thread that delivered the response, not on the main
                        // looper, and it can run before the posted cache put.
                        if (callback != null) {
                            callback.onSuccess(tribeModel);
                        }
                    }
                }
            }
        }, tribeId, tribeType);
        return tribeModel;
    }

    /**
     * The put is posted to the main looper, so the cache does not hold tribe until that runnable
     * runs. A cache read made right after this call can still miss it.
     */
    final void saveTribeToCache(final TribeInfo tribe) {
        mainHandler.post(new Runnable() {
            public void run() {
                tribeCache.putTribe(tribe);
            }
        });
    }


    /**
     * Reads the member rows for tribeId on a WXThreadPoolMgr thread and calls callback on that
     * same thread. Each member carries user_id, tribe_id, tribe_role and user_tribe_nick. The list
     * is null only when the query returns no cursor, and it is empty when no rows match.
     */
    @Override
    public void getLocalMembers(final long tribeId, final IWxCallback callback) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            public void run() {
                Cursor cursor = null;
                List<WXTribeMember> wxTribeMembers = null;
                try {
                    cursor = ContactDbHelper.query(context, TribesConstract.a.a, account.getEncodedId(),
                            null, "tribe_id=?", new String[]{String.valueOf(tribeId)}, null);
                    if (cursor != null) {
                        wxTribeMembers = new ArrayList<WXTribeMember>();
                        while (cursor.moveToNext()) {
                            String uid = cursor.getString(cursor
                                    .getColumnIndex("user_id"));
                            WXTribeMember member = new WXTribeMember(uid);
                            member.setTribeId(cursor.getLong(cursor
                                    .getColumnIndex("tribe_id")));
                            member.setRole(cursor.getString(cursor
                                    .getColumnIndex("tribe_role")));
                            member.setTribeNick(cursor.getString(cursor
                                    .getColumnIndex("user_tribe_nick")));
                            wxTribeMembers.add(member);
                        }
                    }
                } finally {
                    // The cursor is closed before callback runs, even if reading it threw.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (callback != null) {
                    callback.onSuccess(wxTribeMembers);
                }
            }
        });
    }

    /**
     * 获取群成员
     */
    @Override
    public void getMembers(final long tribeId, final IWxCallback callback) {
        // Works only for a tribe found in the cache or in storage; otherwise onError(0, ...) fires
        // at once. callback is called without a null check on every path, so it must not be null.
        TribeInfo tribe = (TribeInfo) getSingleTribe(tribeId);
        if (tribe != null) {
            // The tribe's member-last-modified value is passed along with tribeCache and the id.
            TribeOperationMgr.b(account, new GetTribeMemberCallback(tribeCache, tribeId,
                            new GetTribeMemberCallback.GetTribeMemberListener() {
                                @Override
                                public void onFinish(final List<WXTribeMember> members, final int code, final String info) {
                                    // 更新群成员数量
                                    if (members != null) {
                                        // The caller is told first. Then the member count is set
                                        // to the list size and the tribe row is rewritten.
                                        callback.onSuccess(members);
                                        tribe.setMemberCount(members.size());
                                        ContactDbHelper.insertOrReplace(context, TribesConstract.d.a, account.getEncodedId(),
                                                tribe.toContentValues());
                                    } else {
                                        callback.onError(code, info);
                                    }
                                    // The stored member set is replaced wholesale: every row for
                                    // this tribe is deleted, then one row per returned member is
                                    // bulk inserted. Members missing from the list therefore
                                    // vanish from storage, and an empty list leaves no rows at
                                    // all.
                                    if (members != null) {
                                        // 首先删除原先的群成员
                                        ContactDbHelper.delete(context, TribesConstract.a.a, account
                                                .getEncodedId(), "tribe_id = " + tribeId, null);
                                        // 插入新的群成员
                                        ContentValues[] values = new ContentValues[members.size()];
                                        int i = 0;
                                        for (WXTribeMember member : members) {
                                            ContentValues value = new ContentValues();
                                            value.put("user_id",
                                                    member.getUid());
                                            value.put("tribe_id",
                                                    tribeId);
                                            value.put("tribe_role",
                                                    member.getRole());
                                            value.put("user_tribe_nick",
                                                    member.getTribeNick());
                                            values[i++] = value;
                                        }

                                        ContactDbHelper.bulkInsert(context, TribesConstract.a.a, account.getEncodedId(),
                                                values);
                                    }
                                }
                            }), tribeId, tribe.getMemberLastModified());
        } else {
            callback.onError(0, "获取群成员失败  local tribeCache not found trbeId=" + tribeId);
        }
    }

    /**
     * Finds a display name in three steps, each skipped when it yields nothing better than the
     * short user id. The steps are the contact profile's show name, then the Contact user name
     * found by app key, then tribeCache.getMemberShowName, which also receives callback.
     * AppKeyUtil and ConversationIdHelper split tribeUserId into the app key and the short id.
     */
    @Override
    public String getTribeShowName(long tribeId, String tribeUserId,
                                   IWxCallback callback) {
        if (contactManager == null) {
            contactManager = imContext.getImContext().getContactService();
        }
        String userId = AppKeyUtil.getAppKey(tribeUserId);
        String user = ConversationIdHelper.getShortUserId(tribeUserId);
        if (contactManager != null) {
            IYWContact comtact = contactManager.getContactProfileInfo(user, userId);
            // A show name equal to the short id counts as missing, so the later lookups get a
            // chance to find a real name.
            if (comtact != null && !TextUtils.isEmpty(comtact.getShowName())
                    && !TextUtils.equals(comtact.getShowName(), user)) {
                return comtact.getShowName();
            }
        }
        if (contactManager != null) {
            IYWContact comtact = contactManager.getContactByAppKey(userId, user);
            if (comtact instanceof Contact) {
                String showName = ((Contact) comtact).getUserName();
                if (!TextUtils.isEmpty(showName) && !showName.equals(user)) {
                    return showName;
                }
            }
        }

        return tribeCache.getMemberShowName(tribeUserId, tribeId, callback);

    }

    /**
     * 根据群id获取群所有信息（包括群名，群公告，群头像等）
     */
    @Override
    public ITribe getSingleTribe(long tribeId) {
        // Checks the cache first, then the first storage row matching tribeid; returns null when
        // neither has the tribe. A row found in storage goes through saveTribeToCache, which posts
        // the put, so a repeat call before that runnable runs queries storage again.
        TribeInfo tm = tribeCache.getTribe(tribeId);
        if (tm == null) {
            Cursor cursor = null;
            try {
                cursor = ContactDbHelper.query(context, TribesConstract.d.a,
                        account.getEncodedId(), null, "tribeid =?", new String[]{String.valueOf(tribeId)}, null);
                if (cursor != null && cursor.moveToNext()) {
                    tm = new TribeInfo();
                    tm.loadFromCursor(cursor);
                    saveTribeToCache(tm);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return tm;
    }

    public boolean loadTribeCache() {
        // Passes this manager's context and account to TribeCache.load and returns whatever it
        // reports.
        return tribeCache.load(context, account);
    }

    /**
     * Stores the account, context and session, then creates the single TribeCache with null as its
     * second argument and this manager as its third.
     */
    public TribeManager(AccountInfo account, Context context,
                        AccountSession imContext) {
        this.account = account;
        this.context = context;
        this.imContext = imContext;
        tribeCache = new TribeCache(this.account, null, this);

    }

    /**
     * Sets cache type 1 and writes the row immediately. The cache put and the listener
     * notification are both posted on mainHandler, in that order, so listeners see the tribe
     * already cached.
     */
    public void activateTribe(final TribeInfo tribeModel) {
        tribeModel.setCacheType(1);
        ContactDbHelper.insertOrReplace(context, TribesConstract.d.a, account.getEncodedId(),
                tribeModel.toContentValues());
        saveTribeToCache(tribeModel);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyTribeChanged(tribeModel);
            }
        });
    }

    /**
     * Applies a receive type and at flag locally after a receive-settings change succeeds. Both
     * values are captured at construction, so the values applied are the ones that were sent.
     */
    class TribeOpCallback implements IWxCallback {
        private TribeInfo tribe;
        private IWxCallback callback;
        private int msgRecType;
        private int atFlag;

        private TribeOpCallback(TribeInfo tribe, int msgRecType, int atFlag,
                                IWxCallback callback) {
            this.tribe = tribe;
            this.callback = callback;
            this.msgRecType = msgRecType;
            this.atFlag = atFlag;
        }

        @Override
        public void onSuccess(Object... result) {
            // The copy held by the cache is updated as well as the tribe passed in, since they may
            // be different objects. The stored row, matched by tribeid, is then rewritten from the
            // passed tribe.
            TribeInfo mainLocalTribe = (TribeInfo) getSingleTribe(tribe
                    .getTribeId());
            if (mainLocalTribe != null) {
                mainLocalTribe.setRecType(msgRecType);
                mainLocalTribe.setAtFlag(atFlag);
            }
            tribe.setRecType(msgRecType);
            tribe.setAtFlag(atFlag);
            ContactDbHelper.update(context, TribesConstract.d.a, account.getEncodedId(),
                    "tribeid=?", new String[]{String.valueOf(tribe.getTribeId())}, tribe.toContentValues());

            // Caller success and the listener notification both run on the main looper;
            // notifyTribesChanged is reached only when a callback was supplied.
            messageHandler.post(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onSuccess();
                        long[] tribeIds = new long[]{tribe.getTribeId()};
                        notifyTribesChanged(tribeIds);
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Errors leave the local tribe unchanged and are forwarded on the main looper.
            messageHandler.post(new Runnable() {
                public void run() {
                    if (callback != null)
                        callback.onError(errorCode, errorMessage);
                }
            });
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    /**
     * Returns false for tribe id 0 and for CHATTING_GROUP tribes, and then touches nothing.
     * Otherwise the tribe is recorded with its name, master, invite code and inviter, which
     * agreeTribeInvite reads back later. Listeners receive onInvite on the main looper, with the
     * inviter as the member.
     */
    @Override
    public boolean onTribeInvite(long tribeId, String tribeName, int tribeType, String masterId,
                                 String inviterId, String inviteCode, boolean isOldTribe) {
        if (tribeId == 0 || tribeType == YWTribeType.CHATTING_GROUP.type) {
            return false;
        }

        TribeInfo tribe = tribeCache.getTribe(tribeId);
        if (tribe == null) {
            tribe = new TribeInfo();
            tribe.setTribeId(tribeId);
        }
        // Cache type stays 0 until a later path sets it to 1, such as the sysAdd2Tribe case in
        // handleSysMessage or onTribeMessage.
        tribe.setCacheType(0);

        tribe.setTribeName(tribeName);
        tribe.setMaster(masterId);
        tribe.setValidateCode(inviteCode);
        tribe.setInviterId(inviterId);
        saveTribeToCache(tribe);
        ContactDbHelper.insertOrReplace(context, TribesConstract.d.a,
                account.getEncodedId(), tribe.toContentValues());

        // The final local refers to the same object as tribe, so changes made to it before the
        // runnable runs are visible to listeners.
        final TribeInfo invited = tribe;

        final YWTribeMember member = new WXTribeMember(inviterId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(logTag, "onTribeInvite::TribeManager:" + tribeListeners.size());
                for (IYWTribeChangeListener listener : tribeListeners) {
                    listener.onInvite(invited, member);
                }
            }
        });
        ContactDbHelper.insertOrReplace(context, TribesConstract.d.a, account.getEncodedId(), tribe.toContentValues());

        return true;
    }

    /**
     * Returns true for every tribe id except 0. Hidden messages are filtered out first. If none
     * remain, nothing else happens, and the same holds when the first remaining message is a
     * MessageItem whose a() is 4.
     */
    @Override
    public boolean onTribeMessage(long tribeId, List<IMsg> messages, boolean theLast) {
        if (tribeId == 0) {
            return false;
        }

        if (IMChannel.a_3) Logger.d(logTag, "onTribeMessage " + tribeId);

        messages = MessageFilter.filterHiddenMessages(messages);
        if (messages == null || messages.size() == 0) {
            return true;
        }
        if (messages != null && messages.size() > 0) {
            IMsg msg = messages.get(0);
            if (msg != null && msg instanceof MessageItem) {
                MessageItem msgItem = (MessageItem) msg;
                if (msgItem.a() == 4) {
                    return true;
                }
            }
        }
        final List<IMsg> msgs = messages;
        messageHandler.post(new Runnable() {

            @Override
            public void run() {
                // Runs on the main looper. An unknown tribe gets a placeholder named by its
                // numeric id, with cache type 1 and receive type 2. The placeholder is cached at
                // once and getTribeInfo is started to fetch the real details. Example: tribe 42
                // shows as "42" until that response arrives.
                TribeInfo tribe = tribeCache.getTribe(tribeId);
                if (tribe == null) {
                    tribe = new TribeInfo();
                    tribe.setTribeId(tribeId);
                    tribe.setTribeName(String.valueOf(tribeId));
                    tribe.setCacheType(1);
                    tribe.setRecType(2);

                    tribeCache.putTribe(tribe);
                    getTribeInfo(tribeId, null);

                } else if (tribe.getCacheType() == 0 || tribe.getMsgRecType() == 0) {
                    // A known tribe is handled only when its cache type or receive type is 0.
                    // Cache type 0 changes to 1 in memory only. The first message with a nonzero
                    // at flag sets receive type 2 and writes the row, and the loop stops there.
                    // With no such message nothing is stored, so the cache type change stays in
                    // memory.
                    if (tribe.getCacheType() == 0) {
                        tribe.setCacheType(1);
                    }
                    for (IMsg message : msgs) {
                        // 被@的消息
                        if (message.getAtFlag() != 0) {
                            tribe.setRecType(2);
                            ContactDbHelper.insertOrReplace(context, TribesConstract.d.a, account.getEncodedId(), tribe.toContentValues());
                            break;
                        }
                    }

                }

            }

        });

        return true;
    }

    /**
     * Walks msgs in order and always returns true; null msgs does nothing. Each message may first
     * snapshot the tribe's name and notice. Changes that concern this account are then applied
     * through quitTribe or updateMemberNick. Finally handleSysMessage takes the message and posts
     * its own work to the main looper.
     */
    @Override
    public boolean onTribeSysMessage(long tribeId, List<ITribeSysMsg> msgs, boolean isLast) {

        if (msgs != null) {
            int len = msgs.size();
            for (int i = 0; i < len; i++) {
                final ITribeSysMsg msg = msgs.get(i);
                int subType = msg.getSubType();
                // && binds tighter than ||, so type 10 always enters this branch, while type 3
                // enters only when someone other than this account is the author. Name and
                // bulletin go under keys made from the encoded id, the tribe id and "name" or
                // "notice", the same keys updateTribeInfoInternal writes. Example: id "u" and
                // tribe 42 give "u42name".
                if (msg.getTribeSysMsgType() == 10 || msg.getTribeSysMsgType() == 3 && !msg.getAuthorId().equals(account.getEncodedId())) {
                    ITribe iTribe = getSingleTribe(tribeId);
                    if (iTribe != null) {
                        PrefsUtils.putString(context, account.getEncodedId() + tribeId + "name", iTribe.getTribeName());
                        PrefsUtils.putString(context, account.getEncodedId() + tribeId + "notice", iTribe.getTribeBulletin());
                    }
                }
                // This account leaves the tribe on sysQuitTribe when it is the author and on
                // sysDelMember when it is the changer; sysCloseTribe always leaves. quitTribe
                // posts its work, so the removal lands on the main looper alongside
                // handleSysMessage's runnable.
                switch (WXType.WXTribeMsgType.valueOf(subType)) {
                    case sysQuitTribe:
                        if (msg.getAuthorId().equals(account.getEncodedId())) {
                            quitTribe(tribeId);
                        }
                        break;
                    case sysCloseTribe:
                        quitTribe(tribeId);
                        break;
                    case sysDelMember:
                        if (msg.getChangerId().equals(account.getEncodedId())) {
                            quitTribe(tribeId);
                        }
                        break;

                    case updateMemberNick:
                        updateMemberNick(tribeId, msg);
                        break;
                    default:
                        break;
                }

                handleSysMessage(tribeId, msg);
            }
        }
        return true;
    }

    /**
     * All work runs on the main looper. The tribe comes from getSingleTribe. If it is missing,
     * getTribeInfo is started and this message works on a bare TribeInfo holding only the id, so
     * any member count change below starts from that object's value.
     */
    private void handleSysMessage(final long tribeId, final ITribeSysMsg msg) {
        if (msg == null)
            return;
        mainHandler.post(new Runnable() {

            public void run() {
                int subType = msg.getSubType();

                TribeInfo tribeModel = (TribeInfo) getSingleTribe(tribeId);

                if (tribeModel == null) {
                    getTribeInfo(tribeId, null);
                    tribeModel = new TribeInfo();
                    tribeModel.setTribeId(tribeId);
                }


                // The JSON content supplies the member: fromId decodes to the acting member's uid,
                // and userId decodes to the short id of the affected user. sysDelMember takes the
                // affected user from msgContent.userId instead. For sysManagerChanged and
                // sysDelManager the member becomes msgContent.userId. Its role is host or manager
                // depending on CHATTING_GROUP, or normal for sysDelManager.
                String syscontent = msg.getContent();

                WXTribeMember member = new WXTribeMember("");
                String user = "";
                JSONObject obj = null;
                try {
                    member.setTribeId(tribeId);
                    obj = new JSONObject(syscontent);
                    if (obj.has("fromId")) {
                        // 操作人
                        member.setUid(Base64Util.fetchDecodeLongUserId(obj.getString("fromId")));
                    }
                    // 通过base64编码和字符串加密后的用户id
                    if (obj.has("userId")) {
                        // 被操作的用户id
                        user = ConversationIdHelper.getShortUserId(Base64Util.fetchDecodeLongUserId(obj.getString("userId")));
                    }

                    if (WXType.WXTribeMsgType.valueOf(subType) == WXType.WXTribeMsgType.sysDelMember) {
                        if (obj.has("msgContent")) {
                            JSONObject contentObject = obj.getJSONObject("msgContent");
                            if (contentObject.has("userId"))
                                user = ConversationIdHelper.getShortUserId(Base64Util.fetchDecodeLongUserId(contentObject.getString("userId")));
                        }
                    } else if (WXType.WXTribeMsgType.valueOf(subType) == WXType.WXTribeMsgType.sysManagerChanged) {
                        if (obj.has("msgContent")) {
                            JSONObject contentObject = obj.getJSONObject("msgContent");
                            // 被操作的用户id 注意: 里面存的是base64编码的字符串
                            member.setUid(Base64Util.fetchDecodeLongUserId(contentObject.getString("userId")));

                            if (tribeModel.getTribeType() == YWTribeType.CHATTING_GROUP) {
                                member.setRole("host");
                            } else {
                                member.setRole("manager");
                            }
                        }
                    } else if (subType == WXType.WXTribeMsgType.sysDelManager.getValue()) {
                        if (obj.has("msgContent")) {
                            JSONObject contentObject = obj.getJSONObject("msgContent");
                            member.setUid(Base64Util.fetchDecodeLongUserId(contentObject.getString("userId")));
                            member.setRole("normal");
                        }
                    }

                    // A non-empty tribeName in msgContent renames the model for every subtype,
                    // before any listener below sees it.
                    if (obj.has("msgContent")) {
                        JSONObject msgContent = obj.getJSONObject("msgContent");
                        if (msgContent.has("tribeName")) {
                            // 群编辑的群名称
                            String tribeName = msgContent.getString("tribeName");
                            if (!TextUtils.isEmpty(tribeName)) {
                                tribeModel.setTribeName(tribeName);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure keeps the fields set before it. obj stays null only when the
                    // content itself is not valid JSON, and the switch still runs with the
                    // defaults.
                    e.printStackTrace();
                }

                // Only the listed subtypes reach listeners; any other subtype ends after parsing.
                // Model changes here stay in memory unless persistTribe runs, which happens in
                // sysManagerChanged, and in sysTribeInfoChanged when a field changed.
                switch (WXType.WXTribeMsgType.valueOf(subType)) {
                    case sysCloseTribe:
                        for (IYWTribeChangeListener l : tribeListeners) {
                            l.onTribeDestroyed(tribeModel);
                        }
                        break;
                    case sysDelMember:
                        // The count drops by one; example: 5 becomes 4. When an affected user was
                        // parsed, that user replaces the actor as the member passed to
                        // onUserRemoved.
                        int count = tribeModel.getMemberCount();
                        count--;
                        tribeModel.setMemberCount(count);
                        if (!TextUtils.isEmpty(user)) {
                            member.setUid(user);
                        }

                        for (IYWTribeChangeListener l : tribeListeners) {
                            l.onUserRemoved(tribeModel, member);
                        }

                        break;
                    case sysQuitTribe:
                        // The count drops by one as for sysDelMember, and the quitting user, when
                        // parsed, is the member passed to onUserQuit.
                        int count1 = tribeModel.getMemberCount();
                        count1--;
                        tribeModel.setMemberCount(count1);

                        if (!TextUtils.isEmpty(user)) {
                            member.setUid(user);
                        }

                        for (IYWTribeChangeListener l : tribeListeners) {
                            l.onUserQuit(tribeModel, member);
                        }
                        break;
                    // When this account authored the message, the tribe's cache type becomes 1.
                    case sysAdd2Tribe:
                        // 邀请邀请或加入群的系统消息
                        if (account.getEncodedId().equals(msg.getAuthorId())) {
                            // 状态改为活跃
                            tribeModel.setCacheType(1);
                        }
                        if (!TextUtils.isEmpty(user)) {
                            member.setUid(user);
                        }
                        // The count rises unless the joined member is the recorded inviter.
                        // Example: inviter "a" with count 3: member "b" raises it to 4, while
                        // member "a" leaves it at 3. With no inviter recorded, the count always
                        // rises.
                        if(tribeModel.getInviterId()==null || !tribeModel.getInviterId().equals(member.getUid()))
                        {
                            tribeModel.setMemberCount(tribeModel.getMemberCount() + 1);
                        }
                        for (IYWTribeChangeListener l : tribeListeners) {
                            l.onUserJoin(tribeModel, member);
                        }
                        break;

                    case sysManagerChanged:
                        // The top-level userId is decoded and becomes both the member's uid and
                        // the tribe's master, overriding the uid read from msgContent above. If
                        // that id is this account, the tribe's own role string is chosen from the
                        // member's getTribeRole(): 1 gives host, 2 gives manager, and any other
                        // value gives member.
                        if (obj != null && obj.has("userId")) {
                            try {
                                String rawUserId = obj.getString("userId");
                                String userId = Base64Util.fetchDecodeLongUserId(rawUserId);
                                member.setUid(userId);
                                tribeModel.setMaster(userId);

                                if (account.getEncodedId().equals(userId)) {// 如果当前用户被这变成管理员，需要更新自身的Role
                                    String roleStr = YWTribeRole.TRIBE_MEMBER.description;
                                    if (member.getTribeRole() == 1) {
                                        roleStr = YWTribeRole.TRIBE_HOST.description;
                                    } else if (member.getTribeRole() == 2) {
                                        roleStr = YWTribeRole.TRIBE_MANAGER.description;
                                    }
                                    tribeModel.setRole(roleStr);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The tribe row and the member row (uid, tribe id, role) are both written
                        // before listeners run. CHATTING_GROUP tribes get onTribeManagerChanged;
                        // other tribes get onTribeRoleChanged.
                        persistTribe(tribeModel);
                        persistMember(member);

                        for (IYWTribeChangeListener l : tribeListeners) {
                            if (tribeModel.getTribeType() == YWTribeType.CHATTING_GROUP) {
                                l.onTribeManagerChanged(tribeModel, member);
                            } else {
                                l.onTribeRoleChanged(tribeModel, member);
                            }
                        }

                        break;

                    // geo and sysDelManager share this path: the member row is written and
                    // onTribeRoleChanged fires, but the tribe itself is not persisted.
                    case geo:
                    case sysDelManager:
                        persistMember(member);

                        for (IYWTribeChangeListener l : tribeListeners) {
                            l.onTribeRoleChanged(tribeModel, member);
                        }

                        break;
                    case sysTribeInfoChanged:
                        // The content is parsed again. A non-empty bulletin, a non-empty name and
                        // any check mode other than -1 are applied. The row is written only if at
                        // least one of them applied, but onTribeInfoUpdated fires either way. A
                        // JSON error keeps the changes made before it.
                        boolean persist = false;
                        try {
                            JSONObject contentJson = new JSONObject(msg.getContent());
                            if (contentJson.has("msgContent")) {
                                JSONObject msgContent = contentJson.getJSONObject("msgContent");
                                if (msgContent.has("bulletin")) {
                                    String bulletin = msgContent.getString("bulletin");
                                    if (!TextUtils.isEmpty(bulletin)) {
                                        tribeModel.setTribeBulletin(bulletin);
                                        persist = true;
                                    }
                                }

                                if (msgContent.has("tribeName")) {
                                    String tribeName = msgContent.getString("tribeName");
                                    if (!TextUtils.isEmpty(tribeName)) {
                                        tribeModel.setTribeName(tribeName);
                                        persist = true;
                                    }
                                }

                                if (msgContent.has("checkMode")) {
                                    int checkMode = msgContent.getInt("checkMode");
                                    if (checkMode != -1) {
                                        tribeModel.setCheckMode(checkMode);
                                        persist = true;
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        if (persist) {
                            persistTribe(tribeModel);
                        }

                        for (IYWTribeChangeListener l : tribeListeners) {
                            l.onTribeInfoUpdated(tribeModel);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onTribeReadTime(long convId, int sequenceId) {

    }

    @Override
    public void onTribeReadTimes(List<IReadedNotify> readTimes, boolean isLast) {

    }

    @Override
    public void addTribeListener(IYWTribeChangeListener listener) {
        // Listeners are kept in registration order. Adding one listener twice delivers each event
        // to it twice, and remove takes out one occurrence.
        tribeListeners.add(listener);
    }

    @Override
    public void removeTribeListener(IYWTribeChangeListener listener) {
        tribeListeners.remove(listener);
    }

    @Override
    public void onOtherTribeMsg(String fromId, String toId, int time, int msgType, String data, boolean isHistory) {

    }

    @Override
    public void setTribeLoeaded(boolean result) {
        // Only stores the flag, which isTribeLoaded returns.
        tribeLoaded = result;
    }

    @Override
    public boolean isTribeLoaded() {
        return tribeLoaded;
    }

    @Override
    public String getTribeRole(String userId, long tribeId) {
        Cursor cursor = null;
        try {
            // Only tribe_role is selected, so it is read as an int from column 0.
            cursor = ContactDbHelper.query(context,
                    TribesConstract.a.a, account.getEncodedId(), new String[]{"tribe_role"},
                    "tribe_id = ? AND user_id =? ", new String[]{String.valueOf(tribeId), userId}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    int role = cursor.getInt(0);
                    // 4 or 1 gives the 群主 label. Any other value, no matching row, or no cursor
                    // gives the 群管理员 label, so only these two strings are ever returned.
                    if (role == 4
                            || role == 1) {
                        return "群主";
                    } else {
                        return "群管理员";
                    }
                } else {
                    return "群管理员";
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "群管理员";
    }

    @Override
    public void closeTribe(final long tribeId, final IWxCallback callback) {
        // On success, runs on the delivering thread without posting: clears the tribe's system
        // messages, sets a cached tribe's cache type to 0, notifies listeners and writes the row.
        // Unlike quitTribe, the stored row survives with cache type 0 and the member rows are
        // kept.
        TribeOperationMgr.b(account, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                clearTribeSystemMessages(tribeId);
                TribeInfo tm = tribeCache.getTribe(tribeId);
                if (tm != null) {
                    tm.setCacheType(0);
                    tribeCache.putTribe(tm);
                    notifyTribeChangedById(tm.getTribeId());
                    ContactDbHelper.insertOrReplace(context, TribesConstract.d.a, account.getEncodedId(), tm.toContentValues());
                }
                if (callback != null) {
                    callback.onSuccess(result);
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

        }, tribeId);
    }

    @Override
    public void setMemberLevel(final long groupId,
                               final String userId, final int memberLv,
                               final IWxCallback callback) {
        // Passed straight to TribeOperationMgr.a; nothing in the cache or storage changes here.
        TribeOperationMgr.a(account, groupId, userId, memberLv, callback);
    }

    @Override
    public void expelTribeMember(AccountInfo account,
                                 IWxCallback callback, long tribeId, String user) {
        // The account parameter goes to TribeOperationMgr.a, but the member row is deleted under
        // this manager's own account, hence TribeManager.this.account. The success path calls
        // delegate without a null check, so callback must be non-null for a successful expel.
        TribeOperationMgr.a(account, new ForwardingCallback(callback) {
            public void onSuccess(Object... result) {
                ContactDbHelper.delete(context, TribesConstract.a.a, TribeManager.this.account.getEncodedId(),
                        "tribe_id=? and user_id=? ", new String[]{String.valueOf(tribeId), user});
                this.delegate.onSuccess(result);
            }
        }, tribeId, user);
    }

    @Override
    public void agreeTribeInvite(AccountInfo account,
                                 IWxCallback callback, Long tribeId, String mark) {
        // Relies on the invite record saved by onTribeInvite, whose inviter id and validate code
        // are sent together with mark. With no cached tribe, callback.onError(-1, ...) is called
        // at once, so callback must not be null there.
        TribeInfo model = tribeCache.getTribe(tribeId);
        if (model == null) {
            callback.onError(-1, "无邀请记录.");
        } else {
            TribeOperationMgr.a(account, tribeId, model.getInviterId(), mark, model.getValidateCode(), callback);
        }
    }

    @Override
    public void createNormalTribe(IWxCallback callback, String tribeName, String bulletin,
                                  List<String> users, int tribeType) {
        // Uses join 0 and the given tribe type; unlike createTribe, no member-list check is done.
        createTribeInternal(callback, tribeName, bulletin, users, 0, tribeType);
    }

    @Override
    public void createTribe(IWxCallback callback, String arg0, String arg1,
                            List<String> users) {
        // A null or empty member list is rejected with onError(0, ...). Otherwise the tribe is
        // created with join 1 and tribe type 0.
        if (users == null || users.isEmpty()) {
            if (callback != null) {
                callback.onError(0, "tribe userList must not be null");
            }
            return;
        }
        createTribeInternal(callback, arg0, arg1, users, 1, 0);
    }

    private void createTribeInternal(IWxCallback callback, final String tribeName,
                                     final String bulletin, List<String> users, int join, int tribeType) {
        // Success must carry exactly one ImRspTribe. Response code 200 leads to CreateTribePacker
        // reading the new tribe id; any other code goes to the delegate's onError with that code.
        TribeOperationMgr.a(account, new ForwardingCallback(callback) {
            public void onSuccess(Object... result) {
                // A missing or multi-element result is reported as error code 0.
                if (result == null || result.length != 1) {
                    callback.onError(0, "createTribe error");
                } else {
                    ImRspTribe rsp = (ImRspTribe) result[0];
                    int errorCode = rsp.getRspCode();
                    if (errorCode == 200) {
                        CreateTribePacker response = new CreateTribePacker();
                        response.unpackData(rsp.getRspData());
                        long tribeId = response.getTid();
                        // On the main looper, the new tribe is cached with the chosen name and
                        // bulletin, member count 1 and cache type 1, then written to storage. Only
                        // after that is delegate told, with no arguments.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                TribeInfo model = tribeCache.getTribe(tribeId);
                                if (model == null) {
                                    model = new TribeInfo();
                                    model.setTribeId(tribeId);
                                }
                                model.setTribeName(tribeName);
                                model.setTribeBulletin(bulletin);
                                model.setMemberCount(1);
                                model.setCacheType(1);
                                tribeCache.putTribe(model);
                                ContactDbHelper.insertOrReplace(context, TribesConstract.d.a,
                                        account.getEncodedId(), model.toContentValues());
                                delegate.onSuccess();
                            }
                        });

                    } else {
                        this.delegate.onError(errorCode, "createTribe error");
                    }
                }
            }
        }, tribeName, bulletin, users, join, tribeType);
    }

    @Override
    public void quitTribeFromServer(final long tribeId, final IWxCallback callback) {
        // Local removal happens only after the server call succeeds, through quitTribe. quitTribe
        // posts its work, so callback.onSuccess may run before the local state changes.
        TribeOperationMgr.a(account, new ForwardingCallback(callback) {

            @Override
            public void onSuccess(Object... result) {
                quitTribe(tribeId);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

        }, tribeId);
    }

    @Override
    public void joinTribe(final long tribeId,
                          YWTribeCheckMode mode, String verifyMsg,
                          final IWxCallback callback) {
        // On success a bare placeholder is cached if needed, so the id is known at once, and
        // getTribeInfo fills in the details asynchronously. callback gets the raw result right
        // away, before those details arrive.
        TribeOperationMgr.a(account, new ForwardingCallback(callback) {

            @Override
            public void onSuccess(Object... result) {
                TribeInfo tribeModel = tribeCache.getTribe(tribeId);
                if (tribeModel == null) {
                    tribeModel = new TribeInfo();
                    tribeModel.setTribeId(tribeId);
                    tribeCache.putTribe(tribeModel);
                }

                getTribeInfo(tribeId, null);

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

        }, tribeId, mode, verifyMsg);
    }

    @Override
    public void modifyTribeInfo(final long tribeId, final String tribeName, final String bulletin, final IWxCallback callback) {
        // checkMode -1 keeps the current check mode, so only name and bulletin can change, and a
        // null name or bulletin is kept as is.
        updateTribeInfoInternal(tribeId, tribeName, bulletin, -1, null, callback);
    }

    @Override
    public void modifyTribeCheckMode(long tribeId, int checkMode, String selectType, IWxCallback callback) {
        // Null name and bulletin leave those fields alone; only the check mode and selectType are
        // passed.
        updateTribeInfoInternal(tribeId, null, null, checkMode, selectType, callback);
    }

    private void updateTribeInfoInternal(final long tribeId, final String tribeName, final String bulletin, final int checkMode, final String selectType, final IWxCallback callback) {
        // Before the request, the current name and notice are saved under the prefs keys that
        // onTribeSysMessage also writes. getSingleTribe also finds a tribe held only in storage.
        // The tribe must exist locally, because the result is dereferenced.
        PrefsUtils.putString(context, account.getEncodedId() + tribeId + "name", getSingleTribe(tribeId).getTribeName());
        PrefsUtils.putString(context, account.getEncodedId() + tribeId + "notice", getSingleTribe(tribeId).getTribeBulletin());
        TribeOperationMgr.a(account, new ForwardingCallback(callback) {
            public void onSuccess(Object... objects) {
                // After success only a cached tribe is updated, persisted and announced, and the
                // listeners are notified on this thread; fields passed as null or -1 are kept.
                // With no cached tribe, callback gets onSuccess with no argument.
                TribeInfo model = tribeCache.getTribe(tribeId);
                if (model != null) {

                    if (tribeName != null) {
                        model.setTribeName(tribeName);
                    }
                    if (bulletin != null) {
                        model.setTribeBulletin(bulletin);
                    }
                    if (checkMode != -1) {
                        model.setCheckMode(checkMode);
                    }
                    persistTribe(model);
                    notifyTribesChanged(new long[]{tribeId});

                    if (callback != null) {
                        callback.onSuccess(model);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }
        }, tribeId, tribeName, bulletin, checkMode, selectType);
    }

    final void persistTribe(final TribeInfo tribe) {
        // Writes the tribe's full content values synchronously, unlike saveTribeToCache, which
        // posts.
        ContactDbHelper.insertOrReplace(context,
                TribesConstract.d.a,
                account.getEncodedId(), tribe.toContentValues());
    }

    private void persistMember(WXTribeMember member) {
        // Only user_id, tribe_id and tribe_role go into these values; the nick column is not set.
        ContentValues values = new ContentValues();

        values.put("user_id", member.getUid());
        values.put("tribe_id", member.getTribeId());
        values.put("tribe_role", member.getRole());

        ContactDbHelper.insertOrReplace(context, TribesConstract.a.a,
                account.getEncodedId(), values);
    }


    @Override
    public void getTribeSystemMessages(IWxCallback callback, IAccount imContext) {
        // Builds a MessageList over the "sysTribe" conversation for the passed account and calls
        // a(20, 0, callback) on it.
        MessageList ml = new MessageList(context, imContext , "sysTribe", YWConversationType.unknow);
        ml.a(20, 0, callback);
    }

    @Override
    public void updateTribeSystemMessage(YWMessage msg) {
        // msg must be a Message, because of the cast; its content values are written with
        // insertOrReplace.
        Message message = (Message) msg;
        ContactDbHelper.insertOrReplace(context, Constract.g.a, account.getEncodedId(),
                message.getContentValues());

    }

    @Override
    public void clearTribeSystemMessages() {
        // Deletes every system message whose conversationId is "sysTribe", for all tribes; the
        // overload taking a tribe id also matches sendId.
        ContactDbHelper.delete(context, Constract.g.a, account.getEncodedId(),
                "conversationId=? ", new String[]{"sysTribe"});
    }

    @Override
    public void modifyTribeUserNick(final long tribeId, final String userId, final String nick,
                                    final IWxCallback callback) {
        TribeOperationMgr.a(account, tribeId, userId, nick,
                new ForwardingCallback(callback) {
                    public void onSuccess(Object... result) {
                        // On success the nick map is keyed by user id alone. callback is told
                        // before the stored row changes, and putMemberNick then records the nick
                        // for this tribe.
                        TribeCache tribeCache = getTribeCache();
                        tribeCache.getMemberNickMap().put(userId, nick);
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        ContentValues values = new ContentValues();
                        values.put("user_tribe_nick",
                                nick);
                        // The update matches on user_id and tribe_id, so the nick is written only
                        // to that user's row in this tribe.
                        ContactDbHelper.update(context, TribesConstract.a.a, account.getEncodedId(),
                                "user_id=? and tribe_id=?", new String[]{userId, String.valueOf(tribeId)},
                                values);
                        getTribeCache().putMemberNick(userId, tribeId, nick);
                    }
                });
    }

    @Override
    public void getMySelfInfoInTribe(final long groupId, final IWxCallback callback) {
        TribeOperationMgr.a(account, groupId, new ForwardingCallback(callback) {
            @Override
            public void onSuccess(Object... resultArray) {
                // resultArray[0] is assumed to be a WXTribeMember. When it is present, its values
                // overwrite this account's own row in that tribe, and callback then receives it
                // even when it is null.
                WXTribeMember result = (WXTribeMember) resultArray[0];
                if (result != null) {
                    ContactDbHelper.update(context, TribesConstract.a.a, account.getEncodedId(),
                            "user_id=? and tribe_id=?",
                            new String[]{account.getEncodedId(),
                                    String.valueOf(groupId)}, result
                                    .getContentValues());
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public TribeCache getTribeCache() {
        return tribeCache;
    }

    private void updateMemberNick(long tribeId, ITribeSysMsg sysMsg) {
        TribeCache tribeCache = getTribeCache();
        // Starts from the message author's id and name and replaces each with msgContent's uid or
        // nick when present. A missing msgContent or bad JSON keeps the author's values. The
        // result goes to the nick map, to the stored row for that uid and tribe, and to
        // putMemberNick.
        String uid = sysMsg.getAuthorId();
        String nick = sysMsg.getAuthorName();
        try {
            JSONObject jsonObject = new JSONObject(sysMsg.getContent());
            JSONObject msgJsonObject = jsonObject.getJSONObject("msgContent");
            if (msgJsonObject != null) {
                if (msgJsonObject.has("uid")) {
                    uid = msgJsonObject.getString("uid");
                }
                if (msgJsonObject.has("nick")) {
                    nick = msgJsonObject.getString("nick");
                }
            }
        } catch (JSONException e) {

        }
        if (tribeCache != null) {
            tribeCache.getMemberNickMap().put(uid, nick);
        }
        ContentValues values = new ContentValues();
        values.put("user_tribe_nick",
                nick);
        // As in modifyTribeUserNick, the nick is written only to this uid's row in this tribe.
        ContactDbHelper.update(context, TribesConstract.a.a,
                account.getEncodedId(), "user_id=? and tribe_id=?",
                new String[]{uid, String.valueOf(tribeId)}, values);
        this.tribeCache.putMemberNick(uid, tribeId, nick);

    }

    @Override
    public void getTribeMemberNickFromServer(long tribeId,
                                             List<String> memberIds, IWxCallback callback) {
        TribeOperationMgr.a(account, tribeId, memberIds,
                new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        Logger.i(logTag, "onSuccess");
                        // When result is null or empty, nothing reaches callback. Otherwise the
                        // response's members array becomes WXTribeMember objects, and a JSON error
                        // yields the members parsed before it.
                        if (result != null && result.length > 0) {
                            List<YWTribeMember> members = new ArrayList<YWTribeMember>();
                            ImRspTribe data = (ImRspTribe) result[0];
                            if (data != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data
                                            .getRspData());
                                    JSONArray jsonArray = jsonObject
                                            .getJSONArray("members");
                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject json = jsonArray.getJSONObject(i);
                                            // An entry without uid or nick still produces a
                                            // member, with those fields left unset.
                                            WXTribeMember member = new WXTribeMember();
                                            if (json.has("uid")) {
                                                member.setUid(json
                                                        .getString("uid"));
                                            }
                                            if (json.has("nick")) {
                                                member.setNick(json
                                                        .getString("nick"));
                                            }
                                            members.add(member);
                                        }
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            Logger.d(logTag, "getRspData:" + data.getRspData());
                            if (callback != null) {
                                callback.onSuccess(members);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        Logger.i(logTag, "onError,  code = " + code + ", info = "
                                + info);
                        if (callback != null) {
                            callback.onError(code, info);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                });
    }

    @Override
    public void clearTribeSystemMessages(long tribeId) {
        // Both conditions must match: conversationId "sysTribe" and a sendId equal to the tribe
        // id, so only that tribe's system messages are removed.
        ContactDbHelper.delete(context, Constract.g.a, account.getEncodedId(),
                "conversationId=? and sendId=? ", new String[]{"sysTribe", String.valueOf(tribeId)});
    }

    /**
     * Base for callbacks that supply their own onSuccess. Errors and progress go to delegate when
     * it is non-null, and subclasses reach delegate directly as a field.
     */
    abstract class ForwardingCallback implements IWxCallback {
        IWxCallback delegate;

        public ForwardingCallback(IWxCallback callback) {
            this.delegate = callback;
        }

        @Override
        public void onError(int code, String info) {
            if (delegate != null)
                delegate.onError(code, info);
        }

        @Override
        public void onProgress(int progress) {
            if (delegate != null)
                delegate.onProgress(progress);
        }
    }
}
