/*
 * Process-wide singleton that keeps in-memory maps of contacts, tribes, conversation settings and
 * extra values, and routes fetch requests to BlacklistService. fetchTribes answers from the tribe
 * cache when every requested id is present, and otherwise falls through to fetchContacts.
 * fetchContacts picks a callback handler by scope string and hands the handler, scope, ids and
 * flags to asyncGetSetting. fetchAll sends the "all" scope with no ids. Nothing in this class adds
 * map entries; the getters return the maps themselves.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactManager {

    private HashMap<String, ContactEntry> contactsByKey;
    private HashMap<Long, TribeEntry> tribesById;
    private HashMap<String, PcOnlineSettings> conversationsByKey;
    private HashMap<String, String> extraValues;

    /**
     * Only the nested holder calls this, so the four maps are created once, together with the
     * single instance.
     */
    private ContactManager() {
        this.contactsByKey = new HashMap<String, ContactEntry>();
        this.tribesById = new HashMap<Long, TribeEntry>();
        this.conversationsByKey = new HashMap<String, PcOnlineSettings>();
        this.extraValues = new HashMap<String, String>();
    }

    /**
     * Initialization-on-demand holder: the JVM builds the instance on the first getInstance call,
     * and class initialization makes that creation happen once without explicit locking.
     */
    private static class InstanceHolder {
        private final static ContactManager instance = new ContactManager();
    }

    public static ContactManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Chooses the request handler from scope and forwards to BlacklistService; for "peer" the list
     * passed on is the rewritten one, not the caller's original.
     */
    private void fetchContacts(AccountSession sess, String scope, List<Object> ids, int flags, IWxCallback callback) {
        WxCallbackHandler reqObj = null;
        // For "peer", each IYWContact becomes a string id made of its app key prefix followed by
        // its user id; entries of any other type are dropped, so the new list can be shorter than
        // ids.
        if("peer".equals(scope)) {
            List<Object> longIds = null;
            if(ids != null) {
                longIds = new ArrayList<Object>(ids.size());
                int index = 0;
                while(index < ids.size()) {
                    Object item = ids.get(index);
                    if((item instanceof IYWContact)) {
                        String longId = AppKeyUtil.getPrefix(((IYWContact)item).getAppKey()) + ((IYWContact)item).getUserId();
                        // Ids starting with this prefix go through stripHupanPrefix before being
                        // added.
                        if(longId.startsWith("cnhhupan")) {
                            longId = ConversationIdHelper.stripHupanPrefix(longId);
                        }

                        longIds.add(longId);
                    }

                    ++index;
                }
            }
            else {
                longIds = null;
            }

            ids = longIds;
        }

        // For "common" and "extra", every id is turned into its String.valueOf form, so a Long 42
        // becomes "42"; a null list gives the handler null.
        if("common".equals(scope)) {
            if(ids != null) {
                List<String> idStrings = new ArrayList<String>(ids.size());
                Iterator<Object> iterator = ids.iterator();
                while(iterator.hasNext()) {
                    idStrings.add(String.valueOf(iterator.next()));
                }

                reqObj = new CommonContactRequest(sess, idStrings, callback);
            }
            else {
                reqObj = new CommonContactRequest(sess, null, callback);
            }
        }
        else {
            if("all".equals(scope)) {
                reqObj = new AllContactRequest(sess, callback);
            }
            else {
                if("extra".equals(scope)) {
                    if(ids != null) {
                        List<String> idStrings = new ArrayList<String>(ids.size());
                        Iterator<Object> iterator = ids.iterator();
                        while(iterator.hasNext()) {
                            idStrings.add(String.valueOf(iterator.next()));
                        }

                        reqObj = new ExtraSettingsCallback(sess, idStrings, callback);
                    }
                    else {
                        reqObj = new ExtraSettingsCallback(sess, null, callback);
                    }
                }
                else {
                    // Tribe ids reach the handler unconverted, as the Long values that fetchTribes
                    // copies in.
                    if("tribe".equals(scope)) {
                        reqObj = new TribeSettingsCallback(sess, ids, callback);
                    }
                    else {
                        // Reached only for "peer", whose ids were already rewritten above; this
                        // handler is built without the id list.
                        if("peer".equals(scope)) {
                            reqObj = new PeerContactRequest(sess, callback);
                        }
                    }
                }
            }
        }

        // Any other scope leaves reqObj null, and the call still goes out with that null handler;
        // sess must be non-null because getWXContext is called on it.
        BlacklistService.getInstance().asyncGetSetting(sess.getWXContext(), reqObj, scope, ids, flags);
    }

    /**
     * Serves tribes from tribesById when possible. Example: ids [5, 7] with only 5 cached gives 1
     * hit against 2 ids, so both are requested again. An empty list matches 0 == 0 and succeeds
     * with an empty list without any request, while a null callback always forces the request.
     */
    public void fetchTribes(AccountSession sess, List<Long> tribeIds, int flags, IWxCallback callback) {
        boolean handled = false;
        if(tribeIds != null) {
            List<TribeEntry> cached = new ArrayList<TribeEntry>();
            Iterator<Long> iterator = tribeIds.iterator();
            while(iterator.hasNext()) {
                Long tribeId = iterator.next();
                // An id mapped to null counts as not cached; a repeated cached id is added once
                // per occurrence, so duplicates still let the sizes match.
                if(this.tribesById.containsKey(tribeId) && this.tribesById.get(tribeId) != null) {
                    cached.add(this.tribesById.get(tribeId));
                }
            }

            // all requested tribes are cached, no request needed
            if(cached.size() == tribeIds.size() && callback != null) {
                callback.onSuccess(cached);
                handled = true;
            }
        }

        if(!handled) {
            // A null tribeIds reaches here and is passed on as null.
            this.fetchContacts(sess, "tribe", tribeIds != null ? new ArrayList(tribeIds) : null, flags, callback);
        }
    }

    /**
     * Takes the session from the account and requests the "all" scope with no ids.
     */
    public void fetchAll(ImContext account, int flags, IWxCallback callback) {
        this.fetchContacts(account.getAccountSession(), "all", null, flags, callback);
    }

    /**
     * Like the other three getters, this returns the map itself, so changes made through it are
     * seen by every user of the singleton.
     */
    public HashMap<String, PcOnlineSettings> getConversationsByKey() {
        return this.conversationsByKey;
    }

    public HashMap<String, String> getExtraValues() {
        return this.extraValues;
    }

    public HashMap<String, ContactEntry> getContactsByKey() {
        return this.contactsByKey;
    }

    public HashMap<Long, TribeEntry> getTribesById() {
        return this.tribesById;
    }
}
