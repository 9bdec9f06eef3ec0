/*
 * Handles the server reply to removing a contact from the blacklist. On a CntRspDelblack with
 * retcode 0 it sets the held contact to type 0 in the cache, writes its row with insertOrReplace
 * and passes the returned black id to the wrapped callback. Any other reply becomes onError(-1,
 * ""), and transport errors are forwarded unchanged. Nothing here posts to a handler, so callbacks
 * run on whatever thread delivers the reply.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

public class DelBlackCallback implements IWxCallback {
    private AccountInfo account;

    private IWxCallback callback;

    private Contact contact;

    private ImContactsCache contactStore;

    private ContactManagerImpl contactManager;

    public DelBlackCallback(AccountInfo account, IWxCallback callback,
                            Contact contact, ImContactsCache contactStore, ContactManagerImpl contactManager) {
        this.account = account;
        this.callback = callback;
        this.contact = contact;
        this.contactStore = contactStore;
        this.contactManager = contactManager;
    }

    @Override
    public void onSuccess(final Object... result) {
        if (result != null && result.length == 1
                && result[0] instanceof CntRspDelblack) {
            CntRspDelblack response = (CntRspDelblack) result[0];
            if (response.getRetcode() == 0) {
                if (IMChannel.a_3) {
                    Logger.d("test", "移出黑名单成功");
                }
                // A null contact still counts as success; only the cache and database update are
                // skipped.
                if (contact != null) {
                    contactStore.setContactType(contact, 0);
                    // 更新数据库
                    ContactDbHelper
                            .insertOrReplace(IMChannel.c(), ContactsConstract.m.a,
                                    account.getEncodedId(), contact
                                            .getContentValues(1));
                }
                String blackId = response.getBlackId();
                if (callback != null) {
                    callback.onSuccess(blackId);
                }
                // Returning here keeps the failure path below from also firing.
                return;
            }
        }

        if (IMChannel.a_3) {
            Logger.d("test", "移出黑名单失败");
        }
        if (callback != null) {
            // Malformed replies and nonzero retcodes both land here with the same generic code.
            callback.onError(-1, "");
        }
    }

    @Override
    public void onProgress(int i) {

    }

    @Override
    public void onError(int errCode, String info) {
        if (callback != null)
            callback.onError(errCode, info);
    }

}
