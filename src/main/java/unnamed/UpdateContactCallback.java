/*
 * Applies a successful contact rename. On a CntRspChgContact it stores the reply's timestamp with
 * setLoginCode, sets the new user name on the cached contact and regenerates its spelling. It then
 * replaces the contact in contactManager, writes its row and posts onChange(4096) to the main
 * thread. Errors and malformed replies are reported as onError(-1, "").
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspChgContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

public class UpdateContactCallback implements IWxCallback {
    private String contactId;
    private IWxCallback callback;
    private ContactManagerImpl contactManager;
    private String userName;
    private AccountSession account;

    public UpdateContactCallback(String contactId, String userName, IWxCallback callback, ContactManagerImpl contactManager, AccountSession account) {
        this.contactId = contactId;
        this.callback = callback;
        this.contactManager = contactManager;
        this.userName = userName;
        this.account = account;
    }

    @Override
    public void onSuccess(Object... result) {
        if (result != null && result.length == 1 && result[0] instanceof CntRspChgContact) {
            CntRspChgContact response = (CntRspChgContact) result[0];
            // The timestamp is stored before the contact lookup, so it changes even when no
            // contact is updated.
            account.setLoginCode(response.getTimestamp());
            if (contactManager != null) {
                IWxContact wxContact = contactManager.getContact(contactId);
                // If the id is unknown or not a Contact, neither onSuccess nor onError reaches
                // callback.
                if (wxContact != null && wxContact instanceof Contact) {
                    Contact contact = (Contact) wxContact;
                    contact.setUserName(userName);
                    contact.generateSpell();
                    contactManager.replaceContact(contact);
                    ContactDbHelper.insertOrReplace(IMChannel.c(), ContactsConstract.m.a, account.getWXContext().getEncodedId(), contact.getContentValues(1));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            contactManager.onChange(4096);
                        }
                    });
                    // callback.onSuccess runs on the calling thread, possibly before the posted
                    // onChange.
                    callback.onSuccess();
                }
            }

        } else {
            callback.onError(-1, "");
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The received code and message are not passed on.
        callback.onError(-1, "");
    }

    @Override
    public void onProgress(int progress) {

    }

}
