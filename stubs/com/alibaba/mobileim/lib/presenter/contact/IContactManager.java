// Stands in for the IM library's IContactManager (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;
import com.alibaba.mobileim.contact.IYWContactOperateNotifyListener;
import com.alibaba.mobileim.contact.YWRichContentContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.List;
import java.util.Map;

import unnamed.ContactGroup;
import unnamed.ImContactsCache;

/**
 * The contacts of the logged-in account: the cache, the groups, the blacklist, friend requests and
 * profiles, kept in step with the server.
 */
public interface IContactManager {

	ImContactsCache getContactsCache();

	/** Contacts of these kinds (type bits) changed; tells the listeners. */
	void onChange(int contactType);

	long getContactsChangeTimeStamp();

	/** The cached contact; null when unknown. */
	IWxContact getContact(String uid);

	/** The cached contact; the callback gets it once fetched from the server. */
	IContact getContact(String uid, IWxCallback callback);

	/** The contacts of these kinds (type bits). */
	List<Contact> getContacts(int contactType);

	List<IWxContact> getContacts(String[] userIds);

	YWRichContentContact getOrCreateRichContentContactFromContactCache(String userId);

	/** The online status by user id, as last synced. */
	Map<String, Long> getOnlineCache();

	void syncContacts(int contactType, IWxCallback callback);

	void syncContactsInfo(List<String> contactIds, IWxCallback callback);

	void syncContactsOnlineStatus(List<String> contactIds, IWxCallback callback);

	void syncBlackContacts(int listType, IWxCallback callback, boolean force);

	void getCasContact(List<String> userIds, List<String> fieldList, IWxCallback callback);

	void setCasContact(String userId, Map<String, String> profileMap, IWxCallback callback);

	void addContact(IContact contact, String verifyInfo, String addSource, IWxCallback callback);

	/** Accepts or refuses a friend request. */
	void ackAddContact(IContact contact, String verifyInfo, boolean accept, IWxCallback callback);

	void delContact(String contactId, IWxCallback callback);

	void changeContactInfo(String contactId, String appId, String nickName, long groupId,
			WXType.WxContactOperate mask, IWxCallback callback);

	void chgContactRemark(String uid, String remark, IWxCallback callback);

	void blockContact(String uid, IWxCallback callback);

	void unBlockContact(IContact contact, IWxCallback callback);

	List<IGroup> getGroupContacts();

	void addGroup(int fatherGroupId, String groupName, IWxCallback callback);

	void changeGroup(List<ContactGroup> groups, int mask, IWxCallback callback);

	void delGroup(List<Long> groupIds, IWxCallback callback);

	void updateContactSystemMessage(YWMessage message);

	void registerContactsListener(IContactListListener listener);

	void unRegisterContactsListener(IContactListListener listener);

	void addContactOperateNotifyListener(IYWContactOperateNotifyListener listener);

	void removeContactOperateNotifyListener(IYWContactOperateNotifyListener listener);

	void addContactCacheUpdateListener(IYWContactCacheUpdateListener listener);

	void removeContactCacheUpdateListener(IYWContactCacheUpdateListener listener);
}
