/*
 * Applies a full blacklist sync from the server and keeps the local blacklist timestamp. onSuccess
 * passes a single CntRspGetblack to updateBlackList, and any other payload reports onError(-1,
 * ""). With retcode 0, every cached blocked contact is reverted to type 0, the listed ids are
 * marked type 5, and database rows are rewritten. onChange(1) and onSuccess(totalNum) are then
 * posted to the main thread. Retcode 1 only updates the stored timestamp and reports
 * onSuccess(totalNum), while other retcodes fail on the calling thread.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetBlackListCallback implements IWxCallback {

    private ImContactsCache contactStore;
    private AccountSession account;
    /**
     * The stamp the caller held before the request; it is compared with the server stamp to decide
     * whether to persist.
     */
    private int localTimestamp;
    private static final String TAG = GetBlackListCallback.class
            .getSimpleName();
    private ContactManagerImpl contactManager;
    private IWxCallback callback;

    public GetBlackListCallback(ImContactsCache contactStore,
                                AccountSession account, ContactManagerImpl contactManager,
                                IWxCallback callback, int localTimestamp) {
        super();
        this.contactStore = contactStore;
        this.account = account;
        this.localTimestamp = localTimestamp;
        this.contactManager = contactManager;
        this.callback = callback;
    }

    private void updateBlackList(final CntRspGetblack response) {

        // 更新black名单
        ArrayList<String> blackList = response.getBlackList();
        int timeStamp = response.getTimestamp();
        int totalNum = response.getTotalCount(); // 全部block的数量
        if (response.getRetcode() == 0) {
            // 把原黑名单联系人重置为临时联系人
            Map<String, Contact> tempBlockedContacts = contactStore.getBlockedContacts();
            List<Contact> tempContacts = new ArrayList<Contact>();
            for (Contact contact : tempBlockedContacts.values()) {
                contact.setType(0);
                contactStore.addContact(contact);
                tempContacts.add(contact);
            }
            // This empties the map returned by getBlockedContacts before the new list is applied.
            tempBlockedContacts.clear();
            Context context = IMChannel.c();
            List<Contact> realBlockedContacts = new ArrayList<Contact>();//服务器返回的黑名单列表（格式化后）
            AccountInfo wxContext = account.getWXContext();
            if (blackList != null && blackList.size() > 0) {
                int size = blackList.size();

                for (int i = 0; i < size; i++) {
                    String cntId = blackList.get(i);
                    // Ids not yet cached are created here, so every listed id gets a type-5
                    // contact.
                    Contact contact = contactStore.getOrCreateContact(cntId, null);
                    contactStore.setContactType(contact, 5);
                    realBlockedContacts.add(contact);
                    //从临时联系人列表中去掉已在黑名单中的联系人
                    if (tempContacts.contains(contact)) {
                        // Removing it leaves tempContacts holding only contacts that were blocked
                        // before but are not now.
                        tempContacts.remove(contact);
                    }
                }
                //将剩余的临时联系人也加入待写入列表，注意：不要和前面重复了
                if (tempContacts.size() > 0) {
                    for (Contact contact : tempContacts) {
                        // The contains check keeps a contact from being written twice.
                        if (!realBlockedContacts.contains(contact)) {
                            realBlockedContacts.add(contact);//将临时联系人加入到黑名单列表中
                        }
                    }
                }
                //删除数据库中type=5的记录
                ContactDbHelper.delete(context, ContactsConstract.m.a,
                        wxContext.getEncodedId(), "type=5", null);
                //将最新的黑名单都放到数据库中
                int size2 = realBlockedContacts.size();
                //把realBlockedContacts写到数据库中
                if (size2 > 0) {
                    // The delete of type=5 rows above runs before this write. Contacts no longer
                    // blocked are rewritten with their reverted values, and the new blocked set
                    // goes out in one replaceValues call.
                    ContentValues[] values = new ContentValues[size2];
                    for (int i = 0; i < size2; i++) {
                        Contact contact = realBlockedContacts.get(i);
                        values[i] = contact.getContentValues(1);
                    }
                    ContactDbHelper.replaceValues(context,
                            ContactsConstract.m.a,
                            wxContext.getEncodedId(), values);
                }
            } else if (blackList != null && blackList.size() == 0) {
                //重置全部的联系人状态
                //首先将临时联系人全部写回到数据库
                int size4 = tempContacts.size();//临时联系人的数量
                // An empty list from the server only rewrites the reverted contacts and sets them
                // to type 0 in the cache; a null list writes nothing to the database.
                if (size4 > 0) {
                    ContentValues[] values = new ContentValues[size4];
                    for (int i = 0; i < size4; i++) {
                        Contact contact = tempContacts.get(i);
                        values[i] = contact.getContentValues(1);
                        contactStore.setContactType(contact, 0);
                    }
                    ContactDbHelper.replaceValues(context,
                            ContactsConstract.m.a,
                            wxContext.getEncodedId(), values);
                }
            }

            // Example: local stamp 100, server stamp 100, totalNum 3, no ids returned and nothing
            // cached as blocked. timeStamp becomes 99, which differs from the local value and is
            // saved, so the stored stamp no longer equals the server's 100.
            if ((blackList == null || blackList.size() == 0) && localTimestamp == timeStamp && totalNum > 0 && contactStore.getBlockedContacts().size() == 0) {
                // 遇到一种情况，timeStamp可能一致，但服务器没返回任何block的，totalNum却大于0，此时需要将timeStamp-1再保存
                timeStamp = timeStamp - 1;
            }
            // The stamp is persisted only when it changed, under the key black_list_timestamp_new.
            if (localTimestamp != timeStamp)
                account.getInternalConfig().setIntPrefs(
                        IMChannel.c(), "black_list_timestamp_new", timeStamp); // 更新blacklist_timestamp
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // onChange and the callback run on the main thread, after all the cache and database
            // changes above.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    contactManager
                            .onChange(1);
                    if (callback != null) {
                        callback.onSuccess(totalNum);
                    }
                }
            });
        } else if (response.getRetcode() == 1) {
            // Retcode 1 leaves the cache and database untouched but applies the same stamp
            // adjustment as retcode 0.
            if ((blackList == null || blackList.size() == 0) && localTimestamp == timeStamp && totalNum > 0 && contactStore.getBlockedContacts().size() == 0) {// 遇到一种情况，timeStamp可能一致，但服务器没返回任何block的，totalNum却大于0，此时需要将timeStamp-1再保存
                timeStamp = timeStamp - 1;
            }
            if (localTimestamp != timeStamp)
                account.getInternalConfig().setIntPrefs(
                        IMChannel.c(), "black_list_timestamp_new", timeStamp); // 更新blacklist_timestamp
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(totalNum);
                    }
                }
            });
        } else {
            // Unknown retcodes call the callback directly, not via the main thread.
            if (callback != null) {
                callback.onError(-1, "");
            }
        }
    }

    @Override
    public void onProgress(final int i) {

    }

    @Override
    public void onSuccess(final Object... result) {

            if (result != null && result.length == 1 && result[0] instanceof CntRspGetblack) {
                CntRspGetblack response = (CntRspGetblack) result[0];
                updateBlackList(response);
            } else {
                if (callback != null) {
                    callback.onError(-1, "");
                }
            }

    }

    @Override
    public void onError(int errCode, String info) {
        if (callback != null)
            callback.onError(errCode, info);
    }

}
