/*
 * Wraps a caller's IWxCallback for an add-to-blacklist request. Only a success carrying a single
 * CntRspAddblack with retcode 0 updates the contact cache, writes the contact row, fires change
 * 4096 on the contact manager and then returns the contact. Any other success result is turned
 * into error -1. Errors are passed on unchanged, and progress is ignored.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

/**
 * Handles an add-to-blacklist response: the contact becomes a blacklisted one (type 5) in the
 * cache and the database, and the caller gets the contact.
 */
public class BlockContactCallback implements IWxCallback {

    private static final int TYPE_BLACK = 5;

    private final AccountSession account;
    private final IWxCallback callback;
    private final Contact contact;
    private final ImContactsCache contactStore;
    private final ContactManagerImpl contactManager;

    public BlockContactCallback(AccountSession account, IWxCallback callback, Contact contact,
                                ImContactsCache contactStore, ContactManagerImpl contactManager) {
        this.account = account;
        this.callback = callback;
        this.contact = contact;
        this.contactStore = contactStore;
        this.contactManager = contactManager;
    }

    @Override
    public void onSuccess(Object... result) {
        // All four checks must pass; for example, a response with retcode 1, or two result
        // objects, falls through to the -1 error below.
        if (result != null && result.length == 1 && result[0] instanceof CntRspAddblack
                && ((CntRspAddblack) result[0]).getRetcode() == 0) {
            // The cache is updated first, so it already holds type 5 when the database write and
            // onChange run.
            contactStore.setContactType(contact, TYPE_BLACK);
            // The row is written with the account's lid and the contact's content values, so the
            // database matches the cache.
            ContactDbHelper.insertOrReplace(IMChannel.c(), ContactsConstract.m.a,
                    account.getLid(), contact.getContentValues(1));
            contactManager.onChange(4096);
            // When no callback was given, the blacklist update still happens but nobody is told.
            if (callback != null) {
                callback.onSuccess(contact);
            }
            return;
        }
        if (callback != null) {
            // The server's actual retcode is lost here: the caller only ever sees -1 and empty
            // info.
            callback.onError(-1, "");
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
}
