/*
 * Implements the contact manager on top of a shared ImContactsCache, the account's local database
 * reached through ContactDbHelper, and server calls made through BlacklistService and
 * CloudHttpClient. Each operation sends a request with an anonymous or helper callback. On success
 * the callback updates the cache, writes the matching row, and then informs the caller and the
 * registered listeners. Server pushes arrive through onChange and onContactOperate and fan out to
 * three listener collections. Much of the work is posted to the main-thread handler, so the order
 * of posts decides what callers and listeners see first. Callbacks that are not posted run on
 * whichever thread delivers the reply.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.ChgContactInfo;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddgroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspChgContact;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspChggroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelgroup;
import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspAddcontactNew;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.itf.mimsc.UserGroup;
import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;
import com.alibaba.mobileim.contact.IYWContactOperateNotifyListener;
import com.alibaba.mobileim.contact.YWRichContentContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.account.IAccount;
import com.alibaba.mobileim.lib.presenter.contact.IContactListListener;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.contact.callback.CONTACTS_STATE;
import com.alibaba.mobileim.lib.presenter.contact.callback.CompleteCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactManagerImpl implements IContactCallback, IContactManager {
    private static final String TAG = ContactManagerImpl.class.getSimpleName();
    /**
     * Set from the IAccount given to the constructor; used for session ids, prefs, login codes and
     * the helper callbacks.
     */
    private AccountSession account;
    /**
     * The account context sent with every server request; its encoded id also selects the
     * account's database file.
     */
    private AccountInfo wxContext;
    /**
     * All contact and group reads and writes go through this cache. Changes stay in memory until a
     * ContactDbHelper write is made.
     */
    private final ImContactsCache contactsCache;
    /**
     * A copy-on-write list, like the two copy-on-write sets below, so it may be changed while
     * onChange or the runnable posted by notifyContactsDeleted is iterating it.
     */
    private List<IContactListListener> contactListListeners = new CopyOnWriteArrayList<IContactListListener>();
    /**
     * Only created here and returned by getOnlineCache; nothing in this class writes it.
     */
    private Map<String, Long> onlineStatusCache;
    /**
     * Wall-clock millis of the last onChange or notifyContactsDeleted, 0 until the first.
     */
    public long contactsChangeTimeStamp = 0;
    /**
     * getContact uses these to name a newly made contact whose uid equals feedbackAccount.
     */
    private String feedbackAccount;
    private String feedbackAccountName;
    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread whichever
     * thread posts.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listeners for contact operations pushed by the server; onContactOperate calls them from
     * main-thread runnables. Being a set, adding the same listener twice has no effect.
     */
    private Set<IYWContactOperateNotifyListener> contactOperateListeners = new CopyOnWriteArraySet<IYWContactOperateNotifyListener>();
    /**
     * Told through onFriendCacheUpdate after onChange with type 4096 and after
     * notifyContactsDeleted.
     */
    private Set<IYWContactCacheUpdateListener> cacheUpdateListeners = new CopyOnWriteArraySet<IYWContactCacheUpdateListener>();
    private Context context;

    /**
     * The account must be an AccountSession or the cast throws. The cache is obtained by the
     * account's lid. The feedback values are read from prefs once, so later pref changes are not
     * seen by this instance.
     */
    public ContactManagerImpl(IAccount account, Context context) {
        this.account = (AccountSession) account;
        wxContext = account.getWXContext();
        this.context = context;
        contactsCache = ImContactsCache.getInstance(this.account.getLid());
        onlineStatusCache = new HashMap<String, Long>();
        feedbackAccountName = PrefsUtils.getStringOrDefault(context, "FeedbackAccountName",
                "");
        feedbackAccount = PrefsUtils.getStringOrDefault(context, "FeedbackAccount", "");
    }

    @Override
    public void onChange(int contactType) {
        // The timestamp is set before any listener runs, so a listener that reads
        // getContactsChangeTimeStamp sees the new value. Listeners are called synchronously on
        // whichever thread calls onChange.
        contactsChangeTimeStamp = System.currentTimeMillis();
        if (IMChannel.a_3) {
            Logger.d(TAG + "@contact", " onChange, timestamp = " + contactsChangeTimeStamp);
        }
        for (IContactListListener listListener : contactListListeners) {
            listListener.onChange(contactType);
        }
        for (IYWContactCacheUpdateListener listener : cacheUpdateListeners) {
            // The test is inside the loop, so every cache listener is told only when contactType
            // is exactly 4096. A combined value such as 4097 notifies the list listeners but not
            // these, although getContacts would treat 4097 as having the 0x1000 bit.
            if (contactType == 4096) {
                listener.onFriendCacheUpdate(account.getSid(), account.getAccountId());
            }
        }
    }

    /**
     * 用于通知联系人删除的接口
     *
     */
    public void notifyContactsDeleted(final String[] contactIds) {
        // Unlike onChange, the timestamp changes at once, but listeners run later on the main
        // thread and receive the very array the caller passed.
        contactsChangeTimeStamp = System.currentTimeMillis();
        if (IMChannel.a_3) {
            Logger.d(TAG + "@contact", " onDeleteContactNotify, timestamp = " + contactsChangeTimeStamp);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IContactListListener listListener : contactListListeners) {
                    listListener.onDeleteContact(contactIds);
                }
                for (IYWContactCacheUpdateListener listener : cacheUpdateListeners) {
                    listener.onFriendCacheUpdate(account.getSid(), account.getAccountId());
                }
            }
        });
    }

    /**
     * 获取联系人更新时间戳,每次contact有更新时（增减或者有api进行修改时）,都会更新这个时间戳。<br>
     */
    @Override
    public long getContactsChangeTimeStamp() {
        return contactsChangeTimeStamp;
    }

    @Override
    public List<IGroup> getGroupContacts() {
        // addGroup and delGroup add to and remove from the list that getTribes returns.
        return contactsCache.getTribes();
    }

    @Override
    public void addGroup(int fatherGroupId, String groupName, final IWxCallback callback) {
        // With no account, the caller gets -1 and no request is sent.
        if (account == null) {
            if (callback != null) {
                callback.onError(-1, "");
            }
            return;
        }

        IWxCallback cb = new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The first result is taken to be a CntRspAddgroup; any other type throws
                // ClassCastException on the delivering thread.
                CntRspAddgroup rsp = (CntRspAddgroup) result[0];
                UserGroup userGroup = rsp.getGroupInfo();
                List<IGroup> groups = contactsCache.getTribes();
                ContactGroup contactGroup = new ContactGroup();
                contactGroup.setParentId(userGroup.getParentId());
                contactGroup.setGroupId(userGroup.getGroupId());
                contactGroup.setGroupName(userGroup.getGroupName());

                // The new group goes into the cached list and then into the database, replacing
                // any row with the same groupId, before the caller hears of it. No listener is
                // told.
                groups.add(contactGroup);
                ContactDbHelper.insertOrReplace(context, ContactsConstract.g.a, account
                        .getWXContext().getEncodedId(), contactGroup.toContentValues());

                if (callback != null) {
                    callback.onSuccess(contactGroup);
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        };

        // The group is created on the server first; the cache and database change only in the
        // success callback above.
        BlacklistService.getInstance().addGroup(wxContext, cb, fatherGroupId, groupName, 10);
    }

    @Override
    public void changeGroup(final List<ContactGroup> groups, int mask, final IWxCallback callback) {
        if (account == null) {
            if (callback != null) {
                callback.onError(-1, "");
            }
            return;
        }

        // An empty or null list fails with -2 before anything is sent.
        if (groups == null || groups.size() == 0) {
            if (callback != null) {
                callback.onError(-2, "list 不能为空");
            }
            return;
        }

        List<UserChggroup> userChggroupList = new ArrayList<UserChggroup>();

        // Every group in the request carries the same mask.
        for (IGroup gp : groups) {
            UserChggroup ugp = new UserChggroup();
            ugp.setParentId(gp.getParentId());
            ugp.setGroupId(gp.getId());
            ugp.setGroupName(gp.getName());
            ugp.setMask(mask);
            userChggroupList.add(ugp);
        }

        IWxCallback cb = new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // A success call without a result is reported as error 0.
                if (result == null || result.length <= 0) {
                    if (callback != null) {
                        callback.onError(0, " rsp error");
                    }
                    return;
                }
                int ret = ((CntRspChggroup) result[0]).getRetcode();

                if (ret == 0) {
                    // On a zero return code the groups are written back exactly as passed in, each
                    // replacing its row. The cached group list is not touched.
                    ContentValues[] contents = new ContentValues[groups.size()];
                    for (int i = 0, len = groups.size(); i < len; i++) {
                        contents[i] = groups.get(i).toContentValues();
                    }
                    ContactDbHelper.replaceValues(context, ContactsConstract.g.a, account
                            .getWXContext().getEncodedId(), contents);

                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else if (callback != null) {
                    callback.onError(ret, "");
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        };

        BlacklistService.getInstance().changeGroup(wxContext, cb, userChggroupList, 10);
    }

    @Override
    public void delGroup(final List<Long> groupIds, final IWxCallback callback) {
        if (account == null) {
            if (callback != null) {
                callback.onError(-1, "");
            }
            return;
        }

        if (groupIds == null || groupIds.size() == 0) {
            if (callback != null) {
                callback.onError(-2, "list 不能为空");
            }
            return;
        }

        IWxCallback cb = new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result == null || result.length <= 0) {
                    if (callback != null) {
                        callback.onError(0, " rsp error");
                    }
                    return;
                }
                int ret = ((CntRspDelgroup) result[0]).getRetcode();
                // Any other return code leaves the cache and the rows unchanged.
                if (ret == 0) {
                    List<IGroup> groups = contactsCache.getTribes();
                    List<IGroup> tmpGroupList = new ArrayList<IGroup>();
                    // A null or empty cached list skips all removals, and the caller is still told
                    // of success.
                    if (groups != null && groups.size() > 0) {
                        // Matches are collected first and removed in a second loop, because
                        // removing from groups while iterating it would throw
                        // ConcurrentModificationException. Ids with no cached group are skipped
                        // and the call still succeeds. A duplicated id queues its group twice, and
                        // the second removal and delete find nothing.
                        for (long id : groupIds) {
                            for (IGroup g : groups) {
                                if (g.getId() == id) {
                                    tmpGroupList.add(g);
                                }
                            }
                        }
                        if (tmpGroupList.size() > 0) {
                            for (IGroup g : tmpGroupList) {
                                groups.remove(g);
                                // Each removed group's row is deleted by groupId; contacts that
                                // belong to the group are left as they are.
                                ContactDbHelper.delete(context, ContactsConstract.g.a, account
                                                .getWXContext().getEncodedId(),
                                        "groupId=?", new String[]{String
                                                .valueOf(g.getId())});
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else if (callback != null) {
                    callback.onError(ret, "");
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        };

        BlacklistService.getInstance().delGroup(wxContext, cb, groupIds, 10);
    }

    @Override
    public void changeContactInfo(final String contactId, final String appId, final String nickName,
                              final long gid, final WXType.WxContactOperate mask, final IWxCallback callback) {
        // The server gets the contact id prefixed with its app key. The id in the reply, by
        // contrast, is used as given for the cache lookup.
        final String appKeyContactId = AppKeyUtil.getAppKey(appId) + contactId;
        IWxCallback cb = new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result == null || result.length <= 0) {
                    if (callback != null) {
                        callback.onError(0, " rsp error");
                    }
                    return;
                }
                CntRspChgContact rspChgContact = ((CntRspChgContact) result[0]);
                int ret = rspChgContact.getRetcode();
                if (ret == 0) {
                    List<ChgContactInfo> chgList = rspChgContact.getContactList();
                    if (chgList != null && chgList.size() > 0) {
                        ChgContactInfo chgContactInfo = chgList.get(0);
                        String cid = chgContactInfo.getContactId();
                        // Only the first changed contact in the reply is applied. A contact
                        // missing from the cache is created and added before its group and
                        // nickname are set.
                        Contact contact = contactsCache.getContact(cid);
                        if (contact == null) {
                            contact = new Contact(chgContactInfo.getContactId());
                            contactsCache.addContact(contact);
                        }
                        contact.setGroupId(chgContactInfo.getGroupId());
                        contact.setUserName(chgContactInfo.getNickName());
                        // Written with getContentValues(0), whereas the profile paths pass 1.
                        ContactDbHelper.insertOrReplace(context, ContactsConstract.m.a,
                                wxContext.getEncodedId(), contact.getContentValues(0));
                        if (callback != null) {
                            callback.onSuccess(contact);
                        }
                        return;
                    }
                    // A zero return code with an empty change list is still reported, as error 0
                    // "rsp error".
                    if (callback != null) {
                        callback.onError(0, "rsp error");
                    }
                } else if (callback != null) {
                    callback.onError(ret, "");
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        };
        // Unlike the group calls, there is no account check here; the request always goes out.
        BlacklistService.getInstance().changeContactWithGroup(wxContext, cb, appKeyContactId, nickName, gid, mask,
                10);
    }

    @Override
    public void syncContacts(final int contactType, final IWxCallback callback) {
        if (account == null) {
            if (callback != null) {
                callback.onError(-1, "");
            }
            return;
        }

        // Runs before both requests go out, whatever their later outcome.
        contactsCache.resetProfileUpdateTime();
        // The latch starts at 2, one count per request. Each CompleteCallBack must call onFinish
        // exactly once: a missing call holds the waiter until the 20 s limit, and a second call
        // can release it before the other request has finished.
        final CountDownLatch countDownLatch = new CountDownLatch(2);
        // Each wrapper only counts the latch down. onSyncFinished later reads the state that each
        // callback holds.
        final GetGroupsCallback getGroupCallback = new GetGroupsCallback(new CompleteCallBack() {
            @Override
            public void onFinish() {
                countDownLatch.countDown();
            }
        });
        final GetUnionContactCallback getContactCallback = new GetUnionContactCallback(new CompleteCallBack() {
            @Override
            public void onFinish() {
                countDownLatch.countDown();
            }
        }, this);

        // Both requests go out at once, so groups and contacts may come back in either order.
        // Neither is applied to the cache until onSyncFinished runs.
        BlacklistService.getInstance().getGroup(wxContext, getGroupCallback, account.getFailCode(), 10);
        BlacklistService.getInstance().getContact(wxContext, getContactCallback, account.getLoginCode(), contactsCache.getFriendCount(), 10);

        // The wait runs on a new thread so the caller is never blocked. After await returns,
        // whether by both counts or by the 20 s timeout, onSyncFinished reads whatever state each
        // callback holds at that moment. An interrupt skips onSyncFinished, and callback is then
        // not called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await(20L, TimeUnit.SECONDS);
                    onSyncFinished(getGroupCallback, getContactCallback, callback);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public List<Contact> getContacts(int contactType) {
        List<Contact> contactList = new ArrayList<Contact>();
        // 0x1000 equals 4096, so this tests that single bit. The bits are tried in order 0x1000,
        // 1, 0x100 and only the first match is returned: 0x1101 gives the friend map alone. A
        // value with none of these bits gives an empty list, never null.
        if ((contactType & 0x1000) == 4096) {
            Map<String, Contact> contacts = contactsCache.getFriendContacts();
            for (Contact contact : contacts.values()) {
                // Leaves out the entry whose lid is this account's own encoded id. Spelling is
                // generated only for entries that lack short pinyins.
                if (!contact.getLid().equals(wxContext.getEncodedId())) {
                    if (contact.getShortPinyins() == null) {
                        contact.generateSpell();
                    }
                    contactList.add(contact);
                }
            }
        }else if ((contactType & 1) == 1) {
            Map<String, Contact> blockContacts = contactsCache.getBlockedContacts();
            for (Contact contact : blockContacts.values()) {
                contactList.add(contact);
            }
        }else if ((contactType & 0x100) == 256) {
            Map<String, Contact> otherContact = contactsCache.getOtherContacts();
            for (Contact contact : otherContact.values()) {
                contactList.add(contact);
            }
        }
        return contactList;
    }

    @Override
    public List<IWxContact> getContacts(String[] userIds) {
        // Every non-empty id yields a contact, created in the cache when missing. Null and empty
        // ids are skipped, so the result can be shorter than the input but never holds null.
        List<IWxContact> contactList = new ArrayList<IWxContact>();
        if (userIds != null) {
            for (String uid : userIds) {
                if (!TextUtils.isEmpty(uid)) {
                    Contact contact = contactsCache.getOrCreateContact(uid, null);
                    contactList.add(contact);
                }
            }
        }
        return contactList;
    }

    @Override
    public void syncContactsOnlineStatus(final List<String> contactIds, final IWxCallback callback) {
        // A null or empty list sends nothing and never calls the callback.
        if (contactIds != null && contactIds.size() > 0) {
            //批量获取在线状态标识
            IWxCallback ack = new IWxCallback() {
                @Override
                public void onSuccess(final Object... data) {
                    // The response must be exactly one element, the id-to-status map. Anything
                    // else is reported as error 11.
                    if (data != null && data.length == 1) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The map is read on the main thread. A null map ends here without
                                // telling the caller.
                                Map<String, IOnlineContact> onlineInfoMap = (Map<String, IOnlineContact>) data[0];
                                if (onlineInfoMap != null) {
                                    Iterator<Map.Entry<String, IOnlineContact>> i = onlineInfoMap.entrySet().iterator();
                                    while (i.hasNext()) {
                                        Map.Entry<String, IOnlineContact> entry = i.next();
                                        IOnlineContact onlineContact = entry.getValue();
                                        String contactId = entry.getKey();
                                        // getContact creates a cache entry for an unknown id, so
                                        // every reported id ends up cached; only Contact instances
                                        // receive the status.
                                        IWxContact contact = getContact(contactId);
                                        if (contact instanceof Contact) {
                                            ((Contact) contact).setOnline(onlineContact.getOnlineStatus());
                                        }
                                    }
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }
                            }
                        });
                    } else {
                        // This goes through the ack's own onError, so the error also reaches the
                        // caller on the main thread.
                        onError(11, "");
                    }
                }

                @Override
                public void onProgress(final int progress) {
                    // Progress and errors are posted as well, so this caller only ever hears back
                    // on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onProgress(progress);
                            }
                        }
                    });
                }

                @Override
                public void onError(final int code, final String info) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(code, info);
                            }
                        }
                    });
                }
            };

            // The request is sent from the calling thread; every reply is handed back through the
            // main thread.
            CloudHttpClient.getInstance().asyncGetContactOnlineInfo(wxContext, contactIds, ack);
        }
    }

    @Override
    public void syncContactsInfo(final List<String> contactIds, final IWxCallback callback) {
        // Unlike the online-status call, a null or empty list is still sent. The callback is
        // called without a null check, so it must be given.
        IWxCallback ack = new IWxCallback() {
            @Override
            public void onSuccess(Object... data) {
                if (data == null || data.length != 1 || !(data[0] instanceof Map)) {
                    // Routes the error through the posted path below, so the caller hears of it on
                    // the main thread.
                    onError(11, "get contactinfo error");
                    return;
                }
                Map<String, IProfileContact> map = (Map<String, IProfileContact>) data[0];
                if (map != null) {
                    List<Contact> updateContactList = new ArrayList<Contact>();
                    // Holding the map's monitor excludes only other code that also synchronizes on
                    // this map.
                    synchronized (map) {
                        for (Map.Entry<String, IProfileContact> entry : map.entrySet()) {
                            String uid = entry.getKey();
                            // Ids may be converted for this app source before the cache lookup.
                            // The later loop over contactIds looks up the ids exactly as
                            // requested.
                            if (ConversationIdHelper.needConvertUserId(account.getAppSource())) {
                                uid = ConversationIdHelper.convertUserId(uid);
                            }
                            IProfileContact contact = entry.getValue();
                            if (contactsCache != null) {
                                Contact localContact = contactsCache.getContact(uid);
                                if (localContact == null) {
                                    // A new entry takes the profile's own lid, while the lookup
                                    // above used the map key, which may have been converted.
                                    localContact = new Contact(contact.getLid());
                                    contactsCache.addContact(localContact);
                                }
                                // New and existing entries get the profile alike; each is added to
                                // the list that is both written and passed to the caller.
                                localContact.setUserinfo(contact);
                                updateContactList.add(localContact);
                            }
                        }
                    }
                    int count = updateContactList.size();
                    if (count > 0) {
                        ContentValues[] contentValues = new ContentValues[count];
                        for (int i = 0; i < updateContactList.size(); i++) {
                            contentValues[i] = updateContactList.get(i).getContentValues(1);
                        }
                        // All updated rows go in one replaceValues batch, and only when at least
                        // one profile came back.
                        ContactDbHelper.replaceValues(context, ContactsConstract.m.a,
                                wxContext.getEncodedId(), contentValues);
                    }
                    // Every requested id already in the cache is checked here, whether or not the
                    // server returned a profile for it.
                    for (String lid : contactIds) {
                        Contact contact = contactsCache.getContact(lid);
                        if (contact != null) {
                            if (contact.isNeedRequestServer()) {
                                contact.setHadHead(2);
                            }
                        }
                    }
                    final List<Contact> finalUpdateContactList = updateContactList;
                    // The caller gets the updated list before onChange(0) runs; both happen on the
                    // main thread, in that order.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(finalUpdateContactList);
                            onChange(0);
                        }
                    });
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(final int code, final String info) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(code, info);
                    }
                });
            }
        };
        //获取联系人信息,在ack的回调中做数据库操作
        CloudHttpClient.getInstance().asyncGetContactProfileList(wxContext, contactIds, ack);
    }

    /**
     * Runs on the latch thread, not the main thread. Only the contact request decides the outcome.
     * A failed group request is logged and the cached groups are left as they were. Every callback
     * and onChange(1) is posted to the main thread.
     */
    private void onSyncFinished(final GetGroupsCallback getGroupCallback,
                               final GetUnionContactCallback getContactCallback,
                               final IWxCallback callback) {
        if (getContactCallback.getState() == CONTACTS_STATE.STATE_SUCCESS) {
            // If the account is gone, nothing is applied and callback is never called, even though
            // the contact request succeeded.
            if (account == null) {
                return;
            }
            // The "get_contact_stamp" pref is written before the groups and contacts are applied.
            account.getInternalConfig().setLongPrefs(context, "get_contact_stamp", System.currentTimeMillis());
            if (getGroupCallback.getState() == CONTACTS_STATE.STATE_SUCCESS) {
                getGroupCallback.updateGroups(contactsCache.getTribes(), account);
            }else {
                if (IMChannel.a_3) {
                    Logger.d(TAG+"@contact", "groupBack failed");
                }
            }

            // onChange(1) fires only when updateContacts returns true. Otherwise the caller is
            // still told the sync succeeded.
            if (getContactCallback.updateContacts(contactsCache, this, account)) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        onChange(1);

                    }
                });
            }else if (callback != null) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }else {
            if (callback != null) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onError(0, "error");
                    }
                });
            }
        }
    }

    /**
     * Always returns null: the contact arrives only through the callback, after both the cache and
     * the database have been updated.
     */
    @Override
    public IContact getContact(String uid, final IWxCallback callback) {
        final IWxCallback ack = new IWxCallback() {
            @Override
            public void onSuccess(Object... data) {
                if (data == null || data.length != 1) {
                    // A reply that is not exactly one element is dropped, and the caller is never
                    // called.
                    return;
                }
                IProfileContact contact = (IProfileContact) data[0];
                if (contact != null) {
                    Contact localContact = contactsCache.getContact(contact.getLid());
                    if (localContact == null) {
                        localContact = new Contact(contact.getLid());
                        contactsCache.addContact(localContact);
                    }
                    localContact.setUserinfo(contact);
                    ContactDbHelper.insertOrReplace(context, ContactsConstract.m.a,
                            wxContext.getEncodedId(), localContact.getContentValues(1));
                    // onChange(0) is queued on the main thread, while callback runs directly on
                    // the delivering thread. Listeners are therefore notified after the caller has
                    // the contact, and only when a callback was given.
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onChange(0);
                            }
                        });
                        callback.onSuccess(localContact);
                    }
                } else {
                    // A null profile reaches the caller as error 11.
                    onError(11, "");
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String info) {
                if (callback != null) {
                    callback.onError(code, info);
                }
            }
        };

        CloudHttpClient.getInstance().asyncGetContactProfile(wxContext, uid, ack);
        // Sent at once; nothing is returned from the cache first, even when the contact is already
        // cached.
        return null;
    }

    @Override
    public void getCasContact(List<String> userIds, final List<String> fieldList, final IWxCallback callback) {
        // A null or empty id list fails with code 0 before any request is built.
        if (userIds == null || userIds.size() == 0) {
            if (callback != null) {
                callback.onError(0, "");
            }
            return;
        }

        IWxCallback cb = new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result != null && result.length > 0) {
                    // A result that is not a CascRspSiteApp ends here, and the caller is never
                    // called at all.
                    if (result[0] instanceof CascRspSiteApp) {
                        String rspData = ((CascRspSiteApp) result[0]).getRspData();
                        if (!TextUtils.isEmpty(rspData)) {
                            JSONObject cascJson;
                            try {
                                cascJson = new JSONObject(rspData);
                                int code = cascJson.optInt("code");
                                // Any code other than 200, an empty body, or bad JSON falls
                                // through to onError(0, "") below.
                                if (code == 200) {
                                    JSONArray userJsonSet = cascJson.getJSONArray("users");
                                    List<UserProfile> userProfileList = new ArrayList<UserProfile>();
                                    for (int i = 0; i < userJsonSet.length(); i++) {
                                        UserProfile userProfile = new UserProfile();
                                        JSONObject userJsonItem = userJsonSet.getJSONObject(i);
                                        // optString yields "" for a missing key, so every
                                        // UserProfile field is set even when the server leaves it
                                        // out.
                                        userProfile.userId = userJsonItem.optString("userid");
                                        userProfile.nick = userJsonItem.optString("nickname");
                                        userProfile.email = userJsonItem.optString("email");
                                        userProfile.mobile = userJsonItem.optString("phone");
                                        userProfile.extra = userJsonItem.optString("extra");
                                        userProfileList.add(userProfile);
                                    }
                                    if (callback != null) {
                                        callback.onSuccess(userProfileList);
                                    }
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        onError(0, "");
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }

        };
        // Builds {"method":"getprofile","request":{"userids":[...],"fields":[...]}}. fieldList
        // must not be null; the NullPointerException it would throw is not caught here.
        JSONObject json = new JSONObject();
        try {
            json.put("method", "getprofile");
            JSONObject request = new JSONObject();
            JSONArray usersArray = new JSONArray();
            for (String userid : userIds) {
                usersArray.put(userid);
            }
            request.put("userids", usersArray);
            JSONArray fields = new JSONArray();
            for (String field : fieldList) {
                fields.put(field);
            }
            request.put("fields", fields);
            json.put("request", request);
            BlacklistService.getInstance().sendCascSiteApp(wxContext, cb, json.toString(), "openim", "openim", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCasContact(String userId, Map<String, String> profileMap, final IWxCallback callback) {
        // Only a null id is rejected; an empty id is still sent.
        if (userId == null) {
            if (callback != null) {
                callback.onError(0, "");
            }
            return;
        }
        IWxCallback cb = new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result != null && result.length > 0) {
                    if (result[0] instanceof CascRspSiteApp) {
                        String rspData = ((CascRspSiteApp) result[0]).getRspData();
                        if (!TextUtils.isEmpty(rspData)) {
                            try {
                                JSONObject cascJson = new JSONObject(rspData);
                                int code = cascJson.optInt("code");
                                // Only code 200 counts as success, and the success call carries no
                                // data.
                                if (code == 200) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        onError(0, "");
                    }
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }

        };
        // Builds {"method":"setprofile","request":{"userid":...,"profile":{...}}}. profileMap must
        // not be null, and JSONObject.put drops any entry whose value is null.
        JSONObject json = new JSONObject();
        try {
            json.put("method", "setprofile");
            JSONObject request = new JSONObject();
            request.put("userid", userId);
            JSONObject profile = new JSONObject();
            for (Map.Entry<String, String> entry : profileMap.entrySet()) {
                profile.put(entry.getKey(), entry.getValue());
            }
            request.put("profile", profile);
            json.put("request", request);
            BlacklistService.getInstance().sendCascSiteApp(wxContext, cb, json.toString(), "openim", "openim", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IWxContact getContact(String uid) {
        // make sure uid is not null
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        // On a miss, a contact is created and cached, named after the short form of the uid. It is
        // named feedbackAccountName instead when the uid equals feedbackAccount and both names are
        // non-empty.
        Contact localContact = contactsCache.getContact(uid);
        if (localContact == null) {
            localContact = new Contact(uid);
            String uidNackName = ConversationIdHelper.getShortUserId(uid);
            // The short id must be non-empty even for the feedback account; otherwise the short
            // id, which may itself be empty, becomes the name.
            if (!TextUtils.isEmpty(uidNackName)
                    && !TextUtils.isEmpty(feedbackAccountName)
                    && uid.equals(feedbackAccount)) {
                localContact.setUserName(feedbackAccountName);
            } else {
                localContact.setUserName(uidNackName);
            }
            contactsCache.addContact(localContact);
        }
        return localContact;
    }

    /**
     * Contacts are loaded before groups.
     */
    public void loadContactsCache() {
        this.contactsCache.loadContacts(context, wxContext);
        this.contactsCache.loadTribes(context, wxContext);
    }

    @Override
    public ImContactsCache getContactsCache() {
        return contactsCache;
    }

    @Override
    public void registerContactsListener(IContactListListener listener) {
        // The list allows duplicates, so a listener added twice is called twice, and each remove
        // drops one copy.
        contactListListeners.add(listener);
    }

    @Override
    public void unRegisterContactsListener(IContactListListener listener) {
        contactListListeners.remove(listener);
    }

    @Override
    public Map<String, Long> getOnlineCache() {
        return onlineStatusCache;
    }

    @Override
    public void syncBlackContacts(int listType, final IWxCallback callback, boolean force) {
        // A forced sync sends timestamp 0. Otherwise the stored "black_list_timestamp_new" pref is
        // sent, which is also 0 when unset.
        int timestamp = 0;
        if (account == null) {
            // With no account nothing is sent, and the callback is never called.
            return;
        }
        if (force == false) {
            timestamp = account.getInternalConfig().getIntPrefs(context,
                    "black_list_timestamp_new", 0);
        }

        IWxCallback getBlacklistCallBack = new GetBlackListCallback(contactsCache, account,
                this, callback, timestamp);
        // The number of blocked contacts already in the cache is sent along with the timestamp.
        BlacklistService.getInstance().getBlackList(wxContext, getBlacklistCallBack, timestamp, contactsCache
                .getBlockedContacts().size(), listType, 10);
    }

    @Override
    public void blockContact(final String uid, final IWxCallback callback) {
        // callback must not be null here, since this error path calls it without a check.
        if (account == null) {
            callback.onError(6, "account null");
            return;
        }
        // Blocking takes two requests in sequence: the contact is deleted first, and only after
        // that succeeds is it added to the blacklist. A failed delete stops there and reports its
        // error.
        IWxCallback delCallback = new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // getContact(uid) creates a cache entry if none exists, so BlockContactCallback
                // always receives a Contact.
                Contact contact = (Contact) getContact(uid);
                BlacklistService.getInstance().addBlack(wxContext,
                        new BlockContactCallback(account, callback, contact, contactsCache,
                                ContactManagerImpl.this), uid, (byte) 1, "",
                        10);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }

        };
        ArrayList<String> uidList = new ArrayList<String>();
        uidList.add(uid);
        // DelContactCallback receives delCallback, so the blacklist add starts from the delete's
        // success.
        BlacklistService.getInstance().delContact(wxContext,
                new DelContactCallback(account, contactsCache, delCallback, mainHandler, this),
                uidList, 10);
    }

    @Override
    public void unBlockContact(IContact contact, IWxCallback callback) {
        // A cached Contact with a lid goes through DelBlackCallback, which receives the cache and
        // this manager. Any other contact is sent with type 3 and the caller's own callback, so no
        // local state is updated for it. A null contact throws in the else branch.
        if (contact instanceof Contact && !TextUtils.isEmpty(contact.getLid())) {
            Contact blockedContact = (Contact) contact;
            IWxCallback delCallback = new DelBlackCallback(wxContext, callback,
                    blockedContact, contactsCache, this);
            BlacklistService.getInstance().delBlack(wxContext, delCallback, blockedContact.getLid(),
                    (byte) 1, "", 10);
        } else {
            BlacklistService.getInstance().delBlack(wxContext, callback, contact.getLid(),
                    (byte) 3, "", 10);
        }
    }

    /**
     * 收到联系人操作返回给上层api
     */
    @Override
    public void onContactOperate(byte operateNotifyType, final String userId, String baseGroups, final String addRemark, boolean cleanAll) {
        if (IMChannel.a_3) {
            Logger.d(TAG + "@contact@onContactOperate", "onContactOperate excuted, @thread: " + Thread.currentThread().toString());
        }
        // Runs on the thread that delivers the server push. The cache is changed there, while
        // listeners are always called from main-thread runnables. Codes 5, 6 and 10 only log.
        switch (operateNotifyType) {
            case 1:
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "VERIFY_ADD_REQUEST excuted");
                }
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "好友添加备注 =  " + addRemark);
                }
                // The request case builds a fresh Contact that is not put into the cache, unlike
                // the other cases, which use getOrCreateContact.
                final Contact contactnew = new Contact(userId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IYWContactOperateNotifyListener listener : contactOperateListeners) {
                            listener.onVerifyAddRequest(contactnew, addRemark);
                        }

                    }
                });
                break;
            case 3:
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "DENY_VERIFY_REQUEST excuted");
                }
                final Contact contactDenyVerifyRequest = contactsCache.getOrCreateContact(userId, baseGroups);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IYWContactOperateNotifyListener listener : contactOperateListeners) {
                            listener.onDenyVerifyRequest(contactDenyVerifyRequest);
                        }
                    }
                });
                break;
            case 2:
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "ACCEPT_VERIFY_REQUEST excuted");
                }
                final Contact contactnew2 = contactsCache.getOrCreateContact(userId, baseGroups);
                if (contactnew2 != null) {
                    if (this.account != null) {
                        // saveContactAndNotify posts its work before the listener runnable below
                        // is posted. Both go to the main queue, so the contact is saved as type 1
                        // and onChange(4096) fires before onAcceptVerifyRequest. Listeners are
                        // still told when the contact is null or there is no account.
                        this.saveContactAndNotify(contactnew2, this.account, null);
                    } else {
                        Logger.e(TAG, "ACCEPT_VERIFY_REQUEST account is null");
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IYWContactOperateNotifyListener listener : contactOperateListeners) {
                            listener.onAcceptVerifyRequest(contactnew2);
                        }
                    }
                });
                break;
            case 7:
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "NOTIFY_CONTACT_NEED_SYNC excuted");
                }
                // Starts a full sync with type 4096 and no callback, so its result is only visible
                // through onChange.
                syncContacts(4096, null);
                break;
            case 5:
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "NOTIFY_SERVER_ADD excuted");
                }

                break;
            case 4:
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "NOTIFY_ADD_OK excuted");
                }
                // Only makes sure the user is cached, with no DB write and no notification.
                contactsCache.getOrCreateContact(userId, baseGroups);
                break;
            case 6:
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "NOTIFY_SUGGEST_ADD excuted");
                }

                break;
            case 10:
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "NOTIFY_ACCEPT_OK excuted");
                }
                break;
            case 12:
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "NOTIFY_SYNC_ADD_OK excuted");
                }
                final Contact contactNotifySyncAddOK = contactsCache.getOrCreateContact(userId, baseGroups);
                if (contactNotifySyncAddOK != null) {
                    if (this.account != null) {
                        // Same ordering as the accept case: the save is queued ahead of
                        // onSyncAddOKNotify. The error log reuses the accept case's text.
                        this.saveContactAndNotify(contactNotifySyncAddOK, this.account, null);
                    } else {
                        Logger.e(TAG, "ACCEPT_VERIFY_REQUEST account is null");
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IYWContactOperateNotifyListener listener : contactOperateListeners) {
                            listener.onSyncAddOKNotify(contactNotifySyncAddOK);
                        }
                    }
                });
                break;
            case 13:
                if (IMChannel.a_3) {
                    Logger.d(TAG + "@contact@onContactOperate", "NOTIFY_DEL_OK excuted");
                }
                final Contact contactNotifyDelOK = contactsCache.getOrCreateContact(userId, baseGroups);
                // The contact stays cached but is moved to type 256, the bit getContacts reads as
                // other contacts. notifyContactsDeleted posts first, so list listeners see the
                // deletion before onDeleteOKNotify.
                contactsCache.setContactType(contactNotifyDelOK, 256);
                notifyContactsDeleted(new String[]{userId});
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IYWContactOperateNotifyListener listener : contactOperateListeners) {
                            listener.onDeleteOKNotify(contactNotifyDelOK);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void addContactOperateNotifyListener(IYWContactOperateNotifyListener listener) {
        // Sets ignore duplicates. Because they are copy-on-write, adding or removing during a
        // notification does not affect a loop already running.
        this.contactOperateListeners.add(listener);
    }

    @Override
    public void removeContactOperateNotifyListener(IYWContactOperateNotifyListener listener) {
        this.contactOperateListeners.remove(listener);
    }

    @Override
    public void addContactCacheUpdateListener(IYWContactCacheUpdateListener listener) {
        this.cacheUpdateListeners.add(listener);
    }

    @Override
    public void removeContactCacheUpdateListener(IYWContactCacheUpdateListener listener) {
        this.cacheUpdateListeners.remove(listener);
    }

    @Override
    public YWRichContentContact getOrCreateRichContentContactFromContactCache(String userId) {
        // make sure uid is not null
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // Same lookup as getContact(uid), but a new entry gets no user name, and a new wrapper is
        // returned on every call.
        Contact localContact = contactsCache.getContact(userId);
        if (localContact == null) {
            localContact = new Contact(userId);
            contactsCache.addContact(localContact);
        }
        return new YWRichContentContact(localContact);
    }

    @Override
    public void onRecommendFriend(List<FriendRecommendItem> recommends, boolean isStart) {
    }

    @Override
    public void onGroupInfoChanged(int mask, List<UserChggroup> groups, long version) {
    }

    /**
     * 添加联系人的实现
     */
    @Override
    public void addContact(IContact contact, String verifyInfo, String addSource,
                           IWxCallback callback) {
        // callback must not be null on both early errors, which report code 6.
        if (account == null) {
            callback.onError(6, "account is null");
            return;
        }
        if (!(contact instanceof Contact)) {
            callback.onError(6, "account not Contact");
            return;
        }

        Contact targetContact = (Contact) contact;

        // needVerify is passed as true, and the request uses the needVerify add type. The contact
        // is neither cached nor saved here.
        IWxCallback addCallback = new AddContactCallback(callback, targetContact, true, account);
        BlacklistService.getInstance().addContact(wxContext, addCallback, targetContact.getLid(),
                verifyInfo, null, WXType.WXAddContactType.needVerify, addSource, 10);
    }

    /**
     * Everything runs later on the main thread. A null contact is ignored and callback is never
     * called. Spelling is generated before setContactType and the DB write.
     */
    private void saveContactAndNotify(final Contact contact, final AccountSession tempAccount,
                                      final IWxCallback callback) {
        if (contact != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (TextUtils.isEmpty(contact.getNameSpell())) {
                        contact.generateSpell();
                    }
                    // The type is set before getContentValues(1) is called. onChange(4096) then
                    // runs, which also notifies the cache update listeners.
                    contactsCache.setContactType(contact, 1);
                    ContactDbHelper.insertOrReplace(context, ContactsConstract.m.a,
                            tempAccount.getWXContext().getEncodedId(), contact.getContentValues(1));
                    onChange(4096);
                    if (callback != null) {
                        callback.onSuccess();
                    }

                }
            });
        }

    }


    @Override
    public void delContact(String contactId, IWxCallback callback) {
        // Unlike blockContact, a null callback is allowed on this path.
        if (account == null) {
            if (callback != null) {
                callback.onError(6, "");
            }
            return;
        }
        ArrayList<String> uidList = new ArrayList<String>();
        uidList.add(contactId);
        // Removing the contact from the cache and notifying are left to DelContactCallback, which
        // receives the main handler and this manager.
        BlacklistService.getInstance().delContact(
                wxContext,
                new DelContactCallback(account, contactsCache, callback, mainHandler,
                        this), uidList, 10);
    }

    @Override
    public void ackAddContact(final IContact contact, String verifyInfo, final boolean accept,
                              final IWxCallback callback) {
        if (account == null) {
            callback.onError(6, "account null");
            return;
        }
        if (!(contact instanceof Contact)) {
            callback.onError(6, "account not Contact");
            return;
        }
        final Contact contact1 = (Contact) contact;
        IWxCallback ack_callback = new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // Everything after a reply runs on the main thread. A refusal only tells the
                // caller. An acceptance first sets type 1, saves the row and fires onChange(4096),
                // as saveContactAndNotify does.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (accept) {
                            if (TextUtils.isEmpty(contact1.getNameSpell())) {
                                contact1.generateSpell();
                            }
                            contactsCache.setContactType(contact1, 1);
                            ContactDbHelper.insertOrReplace(context, ContactsConstract.m.a, wxContext.getEncodedId(), contact1.getContentValues(1));
                            onChange(4096);
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Errors are logged and passed on directly on the delivering thread, not posted.
                Logger.e(TAG, "ackAddContact failed,code=" + errCode + " info=" + errMsg);

                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        };

        BlacklistService.getInstance().ackContact(wxContext, ack_callback, accept, contact1.getLid(), contact1.getShowName(), verifyInfo,
                10);
    }

    @Override
    public void chgContactRemark(String uid, String remark, IWxCallback callback) {
        if (account == null) {
            callback.onError(6, "account null");
            return;
        }
        // Updating the cache and listeners after the rename is left to UpdateContactCallback.
        IWxCallback cacllback = new UpdateContactCallback(uid, remark, callback, this, account);
        WXType.WxContactOperate type = WXType.WxContactOperate.chgnick_name;
        BlacklistService.getInstance().changeContact(wxContext, cacllback, uid, remark, type,
                10);
    }

    public void replaceContact(Contact newContact) {
        // The entry under newContact's lid is removed first, so addContact never meets an existing
        // entry for that lid.
        contactsCache.removeContact(newContact.getLid());
        contactsCache.addContact(newContact);
    }

    @Override
    public void updateContactSystemMessage(YWMessage msg) {
        // msg must be a Message or the cast throws. The row replaces any row with the same key,
        // and no listener is told.
        Message message = (Message) msg;
        ContactDbHelper.insertOrReplace(context, Constract.g.a,
                wxContext.getEncodedId(), message.getContentValues());
    }

    /**
     * Passes progress and errors straight through on the delivering thread; both calls use
     * callback without a null check, so it must be given.
     */
    class AddContactCallback implements IWxCallback {
        private IWxCallback callback;
        private Contact contact;
        private boolean needVerify;
        private AccountSession account;

        private AddContactCallback(IWxCallback cb, Contact userItem,
                                   boolean needVerify, AccountSession account) {
            this.callback = cb;
            this.contact = userItem;
            this.needVerify = needVerify;
            this.account = account;
        }

        @Override
        public void onError(int errCode, String errMsg) {
            callback.onError(errCode, errMsg);
        }

        @Override
        public void onProgress(int progress) {
            callback.onProgress(progress);
        }

        @Override
        public void onSuccess(Object... result) {
            // Success needs exactly one ImRspAddcontactNew. Its timestamp is stored on the account
            // before callback runs. Any other result becomes error 11.
            if (result != null && result.length == 1 && result[0] instanceof ImRspAddcontactNew) {
                ImRspAddcontactNew rsp = (ImRspAddcontactNew) result[0];
                account.setSettingsTime(rsp.getTimestamp());
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                callback.onError(11, "");
            }
        }
    }
}
