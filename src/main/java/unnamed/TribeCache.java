/*
 * Holds an account's tribes and the nicks of their members in memory. load reads the stored tribes
 * through putTribe, which replaces by tribe id so each id appears at most once, and getTribe scans
 * the list for an id. getMemberShowName looks for a nick in four places in turn: the per-tribe
 * map, the member's stored row (whose nick it then caches), and the global memberNicks map. When
 * all three miss, it asks the server through TribeManager and returns the short user id at once.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's tribes in memory, and the nicks members carry in them. Filled from the local
 * store by load, and by TribeManager as tribes arrive from the server.
 */
public class TribeCache {

    private final AccountInfo account;
    /**
     * Supplies the context for stored-nick reads and the server fetch of missing nicks.
     */
    private final TribeManager tribeManager;
    /** The live list: TribeManager swaps its content after a sync. */
    private final List<TribeInfo> tribes = Collections.synchronizedList(new ArrayList<TribeInfo>());
    /** Member id -> the nick last seen, whatever the tribe. */
    private final Map<String, String> memberNicks = Collections.synchronizedMap(new HashMap<String, String>());
    /** Tribe id -> member id -> the member's nick in that tribe. */
    private final Map<Long, Map<String, String>> tribeMemberNicks = new HashMap<Long, Map<String, String>>();

    /**
     * The context argument is not kept. Stored-nick reads use tribeManager.context instead.
     */
    public TribeCache(AccountInfo account, Context context, TribeManager tribeManager) {
        this.account = account;
        this.tribeManager = tribeManager;
    }

    /** Reads the account's tribes from the local store into the cache; true when there are any. */
    public boolean load(Context context, AccountInfo account) {
        // Selects every tribe row of this account's encoded id, with no projection, selection or
        // sort order.
        Cursor cursor = ContactDbHelper.query(context, TribesConstract.d.a, account.getEncodedId(),
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                TribeInfo tribe = new TribeInfo();
                tribe.loadFromCursor(cursor);
                // Because rows go through putTribe, a cached tribe with the same id is replaced
                // and not duplicated.
                putTribe(tribe);
            }
        } finally {
            cursor.close();
        }
        // This is also true when the store had no rows but tribes were already cached.
        return !tribes.isEmpty();
    }

    public List<TribeInfo> getTribeList() {
        // Returns the live synchronized list, not a copy. Callers that iterate it must lock on it,
        // as getTribe does.
        return tribes;
    }

    public TribeInfo getTribe(long tribeId) {
        // The synchronized wrapper only guards single calls, so the whole scan holds the list's
        // lock.
        synchronized (tribes) {
            for (TribeInfo tribe : tribes) {
                if (tribe.getTribeId() == tribeId) {
                    return tribe;
                }
            }
        }
        return null;
    }

    /** Adds the tribe, or puts it in the place of the cached tribe with its id. */
    public void putTribe(TribeInfo tribe) {
        synchronized (tribes) {
            // The scan and the add happen under one lock, so two putTribe calls for the same id
            // cannot both add it.
            for (int i = 0; i < tribes.size(); i++) {
                if (tribes.get(i).getTribeId() == tribe.getTribeId()) {
                    tribes.set(i, tribe);
                    return;
                }
            }
            tribes.add(tribe);
        }
    }

    public Map<String, String> getMemberNickMap() {
        return memberNicks;
    }

    /**
     * The tribe's inner map is created on first use, and a later nick for the same member
     * overwrites the old one. memberNicks is not touched.
     */
    public void putMemberNick(String userId, long tribeId, String nick) {
        synchronized (tribeMemberNicks) {
            Map<String, String> nicks = tribeMemberNicks.get(tribeId);
            if (nicks == null) {
                nicks = new HashMap<String, String>();
                tribeMemberNicks.put(tribeId, nicks);
            }
            nicks.put(userId, nick);
        }
    }

    /**
     * The member's nick in the tribe: from the cache, else from the member's stored row, else the
     * nick last seen for the member. Without any, the callback (when given) gets the nick fetched
     * from the server, and the short user id is returned.
     */
    public String getMemberShowName(String tribeUserId, long tribeId, IWxCallback callback) {
        String nick;
        // Only the map read holds the lock. The database read and the server request run outside
        // it.
        synchronized (tribeMemberNicks) {
            Map<String, String> nicks = tribeMemberNicks.get(tribeId);
            nick = nicks != null ? nicks.get(tribeUserId) : null;
        }
        // At each step, null and empty strings both count as missing.
        if (TextUtils.isEmpty(nick)) {
            nick = readStoredNick(tribeUserId, tribeId);
            if (!TextUtils.isEmpty(nick)) {
                // Caching the stored nick lets the next lookup for this member skip the database.
                putMemberNick(tribeUserId, tribeId, nick);
            }
        }
        if (TextUtils.isEmpty(nick)) {
            // This fallback is the nick seen for the member in any tribe, not necessarily this
            // one.
            nick = memberNicks.get(tribeUserId);
        }
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }
        // Without a callback nothing is fetched. In both cases the caller gets the short id now,
        // and any server answer goes only to the callback.
        if (callback != null) {
            tribeManager.getTribeMemberNickFromServer(tribeId, Collections.singletonList(tribeUserId), callback);
        }
        return ConversationIdHelper.getShortUserId(tribeUserId);
    }

    private String readStoredNick(String userId, long tribeId) {
        Cursor cursor = ContactDbHelper.query(tribeManager.context, TribesConstract.a.a,
                account.getEncodedId(), new String[]{"user_tribe_nick"}, "tribe_id=? and user_id=?",
                new String[]{String.valueOf(tribeId), userId}, null);
        try {
            // Only the first matching row is read. No row gives null, which sends the caller to
            // the next fallback.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
