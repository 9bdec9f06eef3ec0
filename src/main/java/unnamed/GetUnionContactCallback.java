/*
 * Receives the full friend list and applies it later. onSuccess validates the
 * ImRspGetUnionContact, keeps it and sets the state before calling completeCallback.onFinish, and
 * the owner then calls updateContacts. updateContacts skips all work when the reply's timestamp
 * equals account.getLoginCode. Otherwise it marks each listed contact as type 1 with its nickname,
 * group and message flag, schedules a ContactUpdateTask with the listed ids and stores the new
 * timestamp. The delete and rename callbacks also set this login code, so all three share that
 * value.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ContactInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetUnionContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.contact.callback.CONTACTS_STATE;
import com.alibaba.mobileim.lib.presenter.contact.callback.CompleteCallBack;

import java.util.ArrayList;
import java.util.List;

public class GetUnionContactCallback implements IWxCallback {
    private ImRspGetUnionContact response;

    private CompleteCallBack completeCallback;

    /**
     * This stays STATE_INIT after onError, which calls onFinish without setting a state.
     */
    private CONTACTS_STATE state = CONTACTS_STATE.STATE_INIT;

    public static final String TAG = GetUnionContactCallback.class
            .getSimpleName();
    private ContactManagerImpl contactManager;

    public GetUnionContactCallback(CompleteCallBack completeCallback, ContactManagerImpl contactManager) {
        this.completeCallback = completeCallback;
        this.contactManager = contactManager;
    }

    public CONTACTS_STATE getState() {
        return state;
    }

    @Override
    public void onError(int errCode, String info) {
        completeCallback.onFinish();
        if (IMChannel.a_3)
            Logger.d(TAG, "onError code=" + errCode + " info=" + info);
    }

    @Override
    public void onSuccess(Object... result) {
        if (result == null || result.length != 1) {
            state = CONTACTS_STATE.STATE_FAILED;
            completeCallback.onFinish();
            if (IMChannel.a_3)
                Logger.d(TAG, "failed");
            return;
        }
        ImRspGetUnionContact resp = (ImRspGetUnionContact) result[0];
        if (resp == null) {
            String msg = "get contact err";
            Logger.w(TAG, msg);
            state = CONTACTS_STATE.STATE_FAILED;
            completeCallback.onFinish();
            return;
        }
        int retCode = resp.getRetcode();
        // Retcode -2 is accepted like 0; any other nonzero code fails.
        if (retCode != 0 && retCode != -2) {
            String msg = "get contact err =" + retCode;
            Logger.w(TAG, msg);
            state = CONTACTS_STATE.STATE_FAILED;
            completeCallback.onFinish();
            return;
        }
        response = resp;
        state = CONTACTS_STATE.STATE_SUCCESS;
        completeCallback.onFinish();
    }

    /**
     * Needs response from a successful onSuccess. Example: a stored stamp of 42 and a reply stamp
     * of 42 returns false with no changes, while a reply stamp of 43 rewrites the contacts and
     * stores 43.
     */
    public boolean updateContacts(final ImContactsCache contactStore,
                                  final ContactManagerImpl contactManager, final AccountSession account) {
        boolean result = false;
        int timeStamp = response.getTimestamp();
        if (IMChannel.a_3) {
            Logger.d(GetUnionContactCallback.TAG + "@contact", "timeStamp = " + timeStamp + "account.getWwContactTimeStamp() = " + account.getLoginCode());
        }
        if (timeStamp == account.getLoginCode()) {
            if (IMChannel.a_3) {
                Logger.d(GetUnionContactCallback.TAG + "@contact", "timeStamp == account.getWwContactTimeStamp(),,return false!No UPDATE!");
            }
            result = false;
        } else {
            final List<String> ids = new ArrayList<String>();
            StringBuilder idsBuilder = new StringBuilder();

            List<ContactInfo> cntList = response.getContactList();
            int size = cntList.size();
            ContentValues[] values = new ContentValues[size];

            for (int i = 0; i < size; i++) {
                ContactInfo info = cntList.get(i);
                if (info != null && info.getContactId() != null) {
                    String cntId = info.getContactId();
                    info.setContactId(cntId);
                    //获取或创建好友联系人
                    Contact contact = contactStore.getOrCreateContact(cntId, info.getNickName());
                    if (contact != null) {
                        // A non-empty nickname that differs from the cached name replaces it and
                        // regenerates the spelling; a null spelling is regenerated in any case.
                        if (!TextUtils.isEmpty(info.getNickName()) && !info.getNickName().equals(contact.getUserName())) {
                            contact.setUserName(info.getNickName());
                            contact.generateSpell();
                        }
                        if (contact.getShortPinyins() == null) {
                            contact.generateSpell();
                        }

                        contact.setGroupId(info.getGroupId());
                        // Type 1 is what ContactUpdateTask filters on when deciding which friends
                        // to keep or demote.
                        contactStore.setContactType(contact, 1);
                        if(TextUtils.isEmpty(contact.getAvatarPath())){
                            idsBuilder.append(cntId);
                            idsBuilder.append(",");
                        }
                        // The store's per-lid flag map, when present, overrides the contact's
                        // message flag.
                        if(contactStore.getMsgRecFlags()!= null&&contactStore.getMsgRecFlags().containsKey(contact.getLid())){
                            contact.setMsgRecFlag(contactStore.getMsgRecFlags().get(contact.getLid()));
                        }
                        values[i] = contact.getContentValues(1);
                    }
                    if (IMChannel.a_3) {
                        Logger.d(GetUnionContactCallback.TAG + "@contact", "ids.add(cntId):" + cntId);
                    }
                    // Ids are collected even if getOrCreateContact returned null, so
                    // ContactUpdateTask treats them as still listed.
                    ids.add(cntId);
                }
            }
            // 更新的操作放在异步线程中
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posting to the main looper lets AsyncTask.execute run on the main thread.
            // ContactUpdateTask then demotes cached friends whose ids are not in ids.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    new ContactUpdateTask(account, ids, contactStore, contactManager).execute();
                }
            });


            // The stamp is stored right away, before the posted task has run.
            account.setLoginCode(timeStamp); // 更新联系人时间戳
            result = true;
        }
        return result;
    }

    @Override
    public void onProgress(int arg0) {

    }

}
