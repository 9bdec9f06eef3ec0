/*
 * Reconciles the cached friend list with a list of contact ids on a background thread.
 * doInBackground hands off to runUpdate, which demotes each type-1 friend whose id is missing from
 * the list to type 0. It then writes every type-1 friend's values to the database in one
 * replaceValues call. onPostExecute runs handleResult on the main thread, which calls
 * contactManager.onChange(1) when runUpdate reports a change.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactUpdateTask extends AsyncTask {
    private AccountSession account;

    private List<String> contactIds;

    private ImContactsCache contactStore;

    private ContactManagerImpl contactManager;

    public ContactUpdateTask(AccountSession account, List<String> contactIds, ImContactsCache contactStore, ContactManagerImpl contactManager) {
        this.account = account;
        this.contactIds = contactIds;
        this.contactStore = contactStore;
        this.contactManager = contactManager;
    }

    /**
     * A null id list skips all work and returns true, so onChange still fires. Example: 10 friends
     * before the loop and 8 after gives true, while an unchanged count gives false.
     */
    protected Boolean runUpdate(Object... params) {
        if (contactIds != null) {
            int count = contactStore.getFriendCount();
            account.getConversationManager();
            Context context = IMChannel.c();
            List<ContentValues> contentValueList = new ArrayList<>();
            Set<Map.Entry<String, Contact>> entrySet = contactStore.getFriendContacts().entrySet();
            for (Map.Entry<String, Contact> entry : entrySet) {
                if (entry == null) continue;
                Contact contact = entry.getValue();
                String contactId = entry.getKey();
                if (contact != null && contact.getType() == 1) {//只更新联系人列表中的联系人
                    if (contactId != null) {
                        if (!contactIds.contains(contactId)) {
                            contactStore.setContactType(contact, 0);
                        }
                        // Values are read after any setContactType call above, so demoted contacts
                        // are written too, in whatever state that call left them.
                        contentValueList.add(contact.getContentValues(1));
                    }
                }
            }
            ContentValues[] contentValuesArray = new ContentValues[contentValueList.size()];
            ContactDbHelper.replaceValues(context,
                    ContactsConstract.m.a,
                    account.getWXContext().getEncodedId(), contentValueList.toArray(contentValuesArray));

            return count == contactStore.getFriendCount() ? false : true;
        }
        return true;
    }

    protected void handleResult(Boolean result) {
        // A null result is treated as no change.
        if (result != null && result)
            contactManager.onChange(1);
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runUpdate(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);

    }
}
