/*
 * Completes a contact deletion from the server reply. A successful ImRspDelcontact stores its
 * timestamp with setLoginCode, sets the first listed contact to type 0 in the cache, updates its
 * row by userId and then notifies listeners. Every outcome, success or error, is delivered through
 * the supplied Handler, so callback and contactManager are only touched on that handler's thread.
 * The cache and database work happens on the calling thread before posting.
 */
package unnamed;

import android.os.Handler;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspDelcontact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.List;

public class DelContactCallback implements IWxCallback {

    private AccountSession account;

    private ImContactsCache contactStore;

    private IWxCallback callback;

    private Handler handler;

    private ContactManagerImpl contactManager;

    private String tag = DelContactCallback.class.getSimpleName();

    public DelContactCallback(AccountSession account, ImContactsCache contactStore, IWxCallback callback, Handler handler, ContactManagerImpl contactManager) {
        this.account = account;
        this.contactStore = contactStore;
        this.callback = callback;
        this.handler = handler;
        this.contactManager = contactManager;
    }

    public void onSuccess(final Object... result) {
        if (IMChannel.a_3) {
            Logger.d(tag + "@contact@DelContactCallback", "thread name = " + Thread.currentThread().toString());
        }
        if (result != null && result.length == 1 && result[0] instanceof ImRspDelcontact) {
            final ImRspDelcontact response = (ImRspDelcontact) result[0];
            if (response.getRetcode() == 0) {
                // 更新timeStamp
                int timeStamp = response.getTimestamp();
                // Only the first id in the list is handled. A null or empty list falls through to
                // the error post below, and the timestamp is then not stored.
                final List<String> cntIds = response.getContactList();
                if (cntIds != null && cntIds.size() > 0) {
                    final String contactId = cntIds.get(0);
                    account.setLoginCode(timeStamp);
                    // 更新联系人的状态
                    final Contact contact = contactStore.getContact(contactId);
                    // A contact missing from the cache skips the cache and database update, but
                    // the deletion is still reported, and callback.onSuccess then receives null.
                    if (contact != null) {

                        contactStore.setContactType(contact, 0);// delete,
                                                                // set type to 0
                        // 更新数据库里的联系人状态
                        ContactDbHelper.update(IMChannel
                                        .c(),
                                ContactsConstract.m.a,
                                account.getWXContext().getEncodedId(),
                                "userId = ?",
                                new String[]{contactId
                                }, contact.getContentValues(1));
                    }
                    // Both branches notify contactManager of the deletion; whether callback is set
                    // only decides if onSuccess is called first.
                    if (callback != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onSuccess(contact);
                                contactManager.notifyContactsDeleted(new String[]{contactId});
                            }
                        });
                    } else {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                contactManager.notifyContactsDeleted(new String[]{contactId});
                            }
                        });
                    }
                    return;
                }
            }
        }
        // Reached for a malformed reply, a nonzero retcode or an empty contact list.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(-1, "");
                }
            }
        });
    }

    public void onError(final int errCode, final String info) {
        // Posting keeps error delivery on the handler's thread, matching the success path; the
        // received code and message are passed through.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(errCode, info);
                }
            }
        });
    }

    @Override
    public void onProgress(int arg0) {

    }
}
