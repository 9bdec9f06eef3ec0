// Stands in for the IM library's WXAPI (outside code that can't be had).
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.lib.presenter.account.IAccount;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.ContactManagerBase;
import unnamed.ConversationIdHelper;
import unnamed.FileDownloadBase;

/**
 * The logged-in IM account as the library's screens and helpers reach it: its managers, ids,
 * login state and server time. The kit binds the account once it logs in; until then (and after
 * logout) the managers are null and the state is idle.
 */
public class WXAPI {

	private static final WXAPI instance = new WXAPI();

	private IAccount account;
	private ContactManagerBase contactService;
	private FileDownloadBase fileManager;
	private YWCloudManager cloudManager;
	private final Set<IYWConnectionListener> connectionListeners = new LinkedHashSet<>();
	/** The conversation open on screen; its messages need no notification. */
	private String topConversationId = "";

	public static WXAPI getInstance() {
		return instance;
	}

	/**
	 * Binds the logged-in account, its contact service and its file manager; the connection
	 * listeners follow the account.
	 */
	public synchronized void bind(IAccount account, ContactManagerBase contactService, FileDownloadBase fileManager) {
		this.account = account;
		this.contactService = contactService;
		this.fileManager = fileManager;
		this.cloudManager = null;
		for (IYWConnectionListener listener : connectionListeners) {
			account.addConnectionListener(listener);
		}
	}

	/** Forgets the logged-in account. */
	public synchronized void logout() {
		if (account != null) {
			for (IYWConnectionListener listener : connectionListeners) {
				account.removeConnectionListener(listener);
			}
		}
		account = null;
		contactService = null;
		fileManager = null;
		cloudManager = null;
		topConversationId = "";
	}

	/** The logged-in account; null while nobody is logged in. */
	public synchronized IAccount getAccount() {
		return account;
	}

	public synchronized YWConversationManager getConversationManager() {
		return account == null ? null : (YWConversationManager) account.getConversationManager();
	}

	public synchronized ITribeManager getWXTribeManger() {
		return account == null ? null : account.getTribeManager();
	}

	public synchronized ContactManagerBase getContactService() {
		return contactService;
	}

	/** Downloads the files of messages. */
	public synchronized FileDownloadBase getFileManager() {
		return fileManager;
	}

	public synchronized YWCloudManager getCloudManager() {
		if (cloudManager == null && account != null && account.getCloudMessageManager() != null) {
			cloudManager = new YWCloudManager(account.getCloudMessageManager());
		}
		return cloudManager;
	}

	public synchronized YWLoginState getLoginState() {
		if (account == null || account.getLoginState() == null) {
			return YWLoginState.idle;
		}
		return YWLoginState.valueOf(account.getLoginState().name());
	}

	/** The logged-in user id without the app prefix; null when nobody is logged in. */
	public synchronized String getLoginUserId() {
		return account == null ? null : ConversationIdHelper.getShortUserId(account.getLid());
	}

	/** The logged-in user's long id (app prefix and user id). */
	public synchronized String getLongLoginUserId() {
		return account == null ? null : account.getLid();
	}

	/** The server's time in milliseconds; the device's while nobody is logged in. */
	public synchronized long getServerTime() {
		return account == null ? System.currentTimeMillis() : account.getServerTime();
	}

	/** The cached contact with this user id of the account's app; null when unknown. */
	public synchronized IYWContact getWXIMContact(String userId) {
		if (account == null || account.getContactManager() == null) {
			return null;
		}
		return account.getContactManager().getContact(ConversationIdHelper.toLongUserId(userId));
	}

	/** Fetches the profiles of these users; the callback is told when they are in. */
	public void loadContactInfo(List<String> userIds, IWxCallback callback) {
		ContactManagerBase service = getContactService();
		if (service == null) {
			if (callback != null) {
				callback.onError(6, "not logged in");
			}
			return;
		}
		service.fetchContactsInfo(userIds, callback);
	}

	public synchronized void addConnectionListener(IYWConnectionListener listener) {
		if (connectionListeners.add(listener) && account != null) {
			account.addConnectionListener(listener);
		}
	}

	public synchronized void removeConnectionListener(IYWConnectionListener listener) {
		if (connectionListeners.remove(listener) && account != null) {
			account.removeConnectionListener(listener);
		}
	}

	public synchronized void setTopConversationId(String conversationId) {
		topConversationId = conversationId == null ? "" : conversationId;
	}

	public synchronized String getTopConversationId() {
		return topConversationId;
	}
}
