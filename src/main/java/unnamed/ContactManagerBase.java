/*
 * Abstract contact manager: subclasses supply lookup, profile, online status, blacklist, listener
 * and sync operations, while this class only stores the two profile callbacks the host app sets.
 * Those fields are the only state here. They start null and are returned unchanged, so callers
 * must allow for null. The default callbacks, which subclasses supply, are kept separate from
 * them.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.lib.presenter.contact.IContactListListener;

import java.util.List;

/**
 * The contact service the host app uses: contacts, profiles, online status and the blacklist of
 * the logged-in account. Holds the profile callbacks the app sets, through which it supplies
 * contact names and avatars of its own.
 */
public abstract class ContactManagerBase {

    /**
     * Volatile, so a callback set on one thread is seen by readers on other threads without
     * locking. Each set simply replaces the previous value.
     */
    private volatile IYWContactProfileCallback contactProfileCallback;
    private volatile IYWCrossContactProfileCallback crossContactProfileCallback;

    public IYWContactProfileCallback getContactProfileCallback() {
        return contactProfileCallback;
    }

    /**
     * Passing null clears the callback.
     */
    public void setContactProfileCallback(IYWContactProfileCallback callback) {
        this.contactProfileCallback = callback;
    }

    public IYWCrossContactProfileCallback getCrossContactProfileCallback() {
        return crossContactProfileCallback;
    }

    public void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback) {
        this.crossContactProfileCallback = callback;
    }

    /**
     * Independent of the field above: nothing here falls back to this default when the set
     * callback is null.
     */
    public abstract IYWContactProfileCallback getDefaultProfileCallback();

    public abstract IYWCrossContactProfileCallback getDefaultCrossProfileCallback();

    public abstract void fetchContactsInfo(List<String> contactIdList, IWxCallback callback);

    public abstract IYWContact getContact2(String uid);

    public abstract IYWContact getContactByAppKey(String appKey, String uid);

    public abstract void updateContactProfile(String appKey, UserProfile userInfo);

    public abstract void loadBlacklist(IWxCallback callback);

    public abstract boolean isInBlacklist(String userId, String appKey);

    public abstract void fetchUserProfile(List<String> ids, String appKey, IWxCallback callback);

    public abstract void fetchOnlineStatus(List<IYWContact> contacts, IWxCallback callback);

    public abstract void saveContacts(List<IYWDBContact> contacts, IWxCallback callback);

    public abstract List<IYWDBContact> getAllContacts();

    public abstract void addContactListListener(IContactListListener listener);

    public abstract void removeContactListListener(IContactListListener listener);

    public abstract void notifyProfileUpdate(String userId, String appKey);

    public abstract IYWContact getContactProfileInfo(String userId, String appKey);

    public abstract List<IYWContact> getContactProfileInfos(List<String> userIds, String appKey);

    public abstract void syncAllContacts(IWxCallback callback);
}
