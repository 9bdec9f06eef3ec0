/*
 * Caches the logged-in account's contacts and tribes in memory, reading them from the contacts
 * provider through ContactDbHelper. getInstance keeps one shared instance and replaces it when the
 * login id changes. loadContacts reads rows page by page and passes each one to addContact, which
 * picks a bucket from the blocked flag, the type and idTag. getOrCreateContact adds a contact only
 * when its lookup finds none. getContact and removeContact scan the buckets in a fixed order, and
 * getContactsMap merges all four into one new map; tribes live in a list that loadTribes refills.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-login-user contact cache. addContact puts each contact into one of four buckets (friend,
 * blocked, tag, other), keyed by its lid. Tribes are kept in a separate list.
 */
public class ImContactsCache {
	/**
	 * Volatile, so the unsynchronized first check in getInstance sees the instance last written by
	 * any thread; being public, it can also be read or replaced from outside.
	 */
	public static volatile ImContactsCache instance = null;
	/**
	 * Receive flags keyed by lid, applied only in the second loadContacts branch; getMsgRecFlags
	 * returns this map itself, and nothing in this class puts into it.
	 */
	private Map<String, Integer> msgRecFlags = new ConcurrentHashMap<String, Integer>();
	private Map<String, Contact> friendContacts = new ConcurrentHashMap<String, Contact>();
	private Map<String, Contact> otherContacts = new ConcurrentHashMap<String, Contact>();
	/**
	 * The tag and blocked buckets, like the friend and other buckets, are
	 * concurrent maps.
	 */
	private Map<String, Contact> tagContacts = new ConcurrentHashMap<String, Contact>();
	private Map<String, Contact> blockedContacts = new ConcurrentHashMap<String, Contact>();
	/**
	 * A plain ArrayList, unlike the buckets; loadTribes clears and refills it, and getTribes
	 * returns it itself.
	 */
	private List<IGroup> tribes = new ArrayList<IGroup>();
	/**
	 * Static, so it holds the login id of the most recently built instance, which getInstance
	 * compares against.
	 */
	private static volatile String currentUserId;

	/**
	 * Private, so instances come only from getInstance; the login id goes into the static field,
	 * not into the instance.
	 */
	private ImContactsCache(String loginUserId) {
		ImContactsCache.currentUserId = loginUserId;
	}

	public static ImContactsCache getInstance(String loginUserId) {
		// A new instance is built whenever the login id differs from the last one. Switching
		// accounts therefore starts from an empty cache.
		if (instance == null || !TextUtils.equals(loginUserId, currentUserId)) {
			// The class lock makes the second check and the construction one step for threads that
			// passed the first check together.
			synchronized (ImContactsCache.class) {
				if (instance == null || !TextUtils.equals(loginUserId, currentUserId)) {// double-check
					instance = new ImContactsCache(loginUserId);
				}
			}
		}
		return instance;
	}

	/**
	 * Buckets are searched friend, blocked, other, tag, and the first hit wins.
	 */
	public Contact getContact(String userId) {
		// userId must not be null, since ConcurrentHashMap rejects null keys on get.
		Contact contact = friendContacts.get(userId);
		if (contact == null) {
			contact = blockedContacts.get(userId);
		}
		if (contact == null) {
			contact = otherContacts.get(userId);
		}
		if (contact == null) {
			contact = tagContacts.get(userId);
		}
		return contact;
	}

	/**
	 * Synchronized so two callers cannot both create and add a contact for the same id. Returns
	 * null for a null or empty userId. Only the friend, blocked and other buckets are searched.
	 */
	public synchronized Contact getOrCreateContact(String userId, String nickName) {
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		Contact contact = friendContacts.get(userId);
		if (contact == null) {
			contact = blockedContacts.get(userId);
			if (contact == null) {
				contact = otherContacts.get(userId);
				if (contact == null) {
					// The new contact gets the id, the nickname and a generated spelling before
					// addContact picks its bucket from its blocked flag, type and idTag.
					contact = new Contact(userId);
					contact.setUserName(nickName);
					contact.generateSpell();
					addContact(contact);
				}
			}
		}
		return contact;
	}
	/**
	 * The app key is set on whichever contact is returned, including one already in the cache.
	 */
	public synchronized Contact getOrCreateContactWithAppKey(String userId, String nickName,String appKey) {
		// Both methods are synchronized on this instance, so this nested call re-enters the lock
		// already held.
		Contact contact=getOrCreateContact( userId,  nickName);
		if (contact != null) {
			contact.setAppKey(appKey);
		}
		return contact;
	}
	public int getFriendCount() {
		// Only the friend bucket is counted, and loadContacts uses this count as its result.
		return friendContacts.size();
	}

	public Map<String, Contact> getOtherContacts() {
		// The bucket itself is returned, so changes a caller makes change the cache.
		return otherContacts;
	}

	/**
	 * Reads contacts in pages of 100 rows and stops at the first short page. For example, 250 rows
	 * are read at offsets 0, 100 and 200, and the third page of 50 rows ends the loop. Returns
	 * true only when the friend bucket is non-empty afterwards.
	 */
	public boolean loadContacts(final Context context, final AccountInfo account) {
		// In this mode the filter account is the encoded id, or else the account name. If neither
		// is set, nothing is read and false is returned.
		if (IMChannel.f()==2){
			String filterAccount;
			if(TextUtils.isEmpty(account.getEncodedId())){
				if(account.getAccountName() != null){
					filterAccount=account.getAccountName();
				}else{
					filterAccount=null;
				}
			}else{
				filterAccount=account.getEncodedId();
			}
			if(TextUtils.isEmpty(filterAccount))return false;
		// The buckets are not cleared before loading, so contacts from an earlier load or from
		// getOrCreateContact also count toward the result, and a reloaded row replaces the entry
		// with the same lid.
		int total_cursor = 0;
		int load_size = 100;
			while (true) {
				int cursor_count = 0;
				Cursor cursor = null;
				try {
					// Rows of type 4 are excluded. Ordering by _id keeps the page offsets stable.
					cursor = ContactDbHelper.query(context, ContactsConstract.m.a, filterAccount, null,
							"type!=?", new String[] { "4" }, "_id asc limit " + total_cursor + "," + load_size);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							// The query must return a userId column, since getColumnIndex gives -1
							// for a missing one.
							String contactId = cursor.getString(cursor.getColumnIndex("userId"));
							if (!TextUtils.isEmpty(contactId)) {
								Contact contact = new Contact(contactId);
								// setUserinfo is passed 0 here and 1 in the other branch; what
								// that argument selects is decided inside Contact.
								contact.setUserinfo(cursor,0);
								// Rows with this lid are read but never added to any bucket.
								if("cnhhupan旺信团队".equals(contact.getLid())){
									continue;
								}
								addContact(contact);
							}
						}
						// getCount includes skipped and empty-id rows, so a full page still leads
						// to the next page.
						cursor_count = cursor.getCount();
					}
					// The offset moves by the page size, not by the rows added, so skipped rows
					// never shift later pages.
					total_cursor += load_size;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// A null cursor leaves cursor_count at 0, which ends the loop.
				if (cursor_count < load_size) {
					break;
				}
			}
			return getFriendCount() > 0 ? true : false;
		}else {
			int total_cursor = 0;
			int load_size = 100;
			while (true) {
				int cursor_count = 0;
				Cursor cursor = null;
				try {
					// This branch filters by the encoded id only, with no fallback and no type
					// filter, and reads the most recently updated profiles first.
					cursor = ContactDbHelper.query(context, ContactsConstract.m.a, account.getEncodedId(), null, null, null,
							"lastUpdateProfile desc limit " + total_cursor + "," + load_size);

					if (cursor != null) {
						while (cursor.moveToNext()) {
							String contactId = cursor.getString(cursor.getColumnIndex("userId"));
							if (!TextUtils.isEmpty(contactId)) {
								Contact contact = new Contact(contactId);
								contact.setUserinfo(cursor,1);
								// A stored receive flag, keyed by lid, is applied before the
								// contact is placed in a bucket.
								if (msgRecFlags != null && msgRecFlags.containsKey(contact.getLid())) {
									contact.setMsgRecFlag(msgRecFlags.get(contact.getLid()));
								}
								addContact(contact);
							}
						}
						// Same stop rule as the first branch: a full page always leads to one more
						// query, so exactly 200 rows take a third, empty query.
						cursor_count = cursor.getCount();
					}
					total_cursor += load_size;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				if (cursor_count < load_size) {
					break;
				}
			}
			return getFriendCount() > 0 ? true : false;
		}
	}

	public Map<String, Integer> getMsgRecFlags() {
		return this.msgRecFlags;
	}

	/**
	 * Blocked takes precedence over type. Type 1 goes to friends, idTag 1 goes to tag, and
	 * everything else goes to other. Nothing is removed from other buckets, so a contact whose
	 * state changes must be removed first.
	 */
	public void addContact(Contact contact) {
		// The lid is the key in every bucket, so a later contact with the same lid replaces the
		// earlier one in that bucket.
		if (contact.isBlocked()) {
			blockedContacts.put(contact.getLid(), contact);
			return;
		}
		if (contact.getType() == 1) {
			friendContacts.put(contact.getLid(), contact);
		} else {
			if (contact.getIdTag() == 1) {
				tagContacts.put(contact.getLid(), contact);
			} else {
				otherContacts.put(contact.getLid(), contact);
			}
		}
	}

	/**
	 * Removes from the first bucket holding the id, checked friend, blocked, tag, other.
	 */
	public Contact removeContact(String userId) {
		// The order here puts tag before other, unlike getContact; the order matters only when one
		// id sits in two buckets.
		Contact contact = friendContacts.remove(userId);
		if (contact == null) {
			contact = blockedContacts.remove(userId);
		}
		if (contact == null) {
			contact = tagContacts.remove(userId);
		}
		if (contact == null) {
			contact = otherContacts.remove(userId);
		}
		return contact;
	}

	/**
	 * Removing before the type change lets addContact place the contact in its new bucket without
	 * leaving a copy in the old one.
	 */
	public void setContactType(Contact contact, int newType) {
		// A contact that was not cached yet makes removeContact find nothing, and the call then
		// just adds it.
		removeContact(contact.getLid());
		contact.setType(newType);
		addContact(contact);
	}

	/**
	 * Contacts in the tag bucket are left unchanged.
	 */
	public void resetProfileUpdateTime() {
		// Each bucket is walked separately; ConcurrentHashMap iterators do not throw when the map
		// changes during the walk.
		for (Map.Entry<String, Contact> entry : friendContacts.entrySet()) {
			if(entry==null)continue;
			Contact contact = entry.getValue();
			if(contact!=null)contact.setLastUpdateProfile(0);
		}
		for (Map.Entry<String, Contact> entry : blockedContacts.entrySet()) {
			if(entry==null)continue;
			Contact contact = entry.getValue();
			if(contact!=null)contact.setLastUpdateProfile(0);
		}
		for (Map.Entry<String, Contact> entry : otherContacts.entrySet()) {
			if(entry==null)continue;
			Contact contact = entry.getValue();
			if(contact!=null)contact.setLastUpdateProfile(0);
		}
	}

	public Map<String, Contact> getBlockedContacts() {
		return blockedContacts;
	}

	/**
	 * Every cached contact, by lid, from all four buckets. A new map: changing a contact's bucket
	 * while walking it is safe.
	 */
	public Map<String, Contact> getContactsMap() {
		// putAll replaces the value of a lid that is already present but keeps its first position,
		// so for a lid in two buckets the friend copy wins, then blocked, then tag, then other.
		Map<String, Contact> contacts = new LinkedHashMap<String, Contact>(otherContacts);
		contacts.putAll(tagContacts);
		contacts.putAll(blockedContacts);
		contacts.putAll(friendContacts);
		return contacts;
	}

	public Map<String, Contact> getFriendContacts() {
		return friendContacts;
	}

	public List<IGroup> getTribes() {
		return tribes;
	}

	public boolean loadTribes(final Context context, final AccountInfo account) {
		// Cleared first so a reload replaces the list instead of appending to it. Returns false
		// when no tribe row is found.
		tribes.clear();

		Cursor cursor = null;

		try {
			// Tribes are read with no selection and no ordering, filtered only by the account's
			// encoded id.
			cursor = ContactDbHelper.query(context,
					ContactsConstract.g.a, account.getEncodedId(), null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Each row becomes a new ContactGroup that reads its own fields from the
					// cursor's current row.
					ContactGroup tribe = new ContactGroup();
					tribe.loadFromCursor(cursor);
					tribes.add(tribe);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A null cursor also leaves the list empty after the clear, so the result is false then
		// too.
		return !tribes.isEmpty();
	}
}
