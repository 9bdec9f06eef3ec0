// Stands in for the IM library's IMProfileCacheUtil (outside code that can't be had).
package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ContactManagerBase;
import unnamed.UserProfile;

/**
 * The profiles fetched from the server, kept by app key and user id, and the default profile
 * callbacks that answer from them. A profile asked for and not kept is fetched once through the
 * account's contact service (fetchUserProfile), which hands each one back to a(UserProfile, appKey).
 */
public class IMProfileCacheUtil {

	private static final IMProfileCacheUtil instance = new IMProfileCacheUtil();

	private final Map<String, IYWContact> profiles = new HashMap<>();
	/** The profiles asked of the server (app key / user id). */
	private final Set<String> asked = new HashSet<>();
	private String appKey = "";
	private ContactManagerBase contactService;

	private final IYWContactProfileCallback profileCallback = new IYWContactProfileCallback() {
		@Override
		public IYWContact onFetchContactInfo(String userId) {
			return find(userId, appKey);
		}
	};

	private final IYWCrossContactProfileCallback crossProfileCallback = new IYWCrossContactProfileCallback() {
		@Override
		public IYWContact onFetchContactInfo(String userId, String appKey) {
			return find(userId, appKey);
		}

		@Override
		public void updateContactInfo(IYWContact contact) {
			if (contact != null && contact.getUserId() != null) {
				synchronized (profiles) {
					profiles.put(key(contact.getUserId(), contact.getAppKey() == null ? appKey : contact.getAppKey()), contact);
				}
			}
		}
	};

	public static IMProfileCacheUtil a() {
		return instance;
	}

	/** Serves the contact service of an account whose own app has this app key. */
	public void a(Object contactService, String appKey) {
		this.appKey = appKey == null ? "" : appKey;
		this.contactService = contactService instanceof ContactManagerBase ? (ContactManagerBase) contactService : null;
	}

	/** The default callback for users of the account's own app. */
	public IYWContactProfileCallback b() {
		return profileCallback;
	}

	/** The default callback for users of any app. */
	public IYWCrossContactProfileCallback c() {
		return crossProfileCallback;
	}

	/** The kept profiles of those users; users without one are left out (and fetched). */
	public List<IYWContact> a(List<String> userIds, String appKey) {
		List<IYWContact> result = new ArrayList<>();
		for (String userId : userIds) {
			IYWContact contact = find(userId, appKey);
			if (contact != null) {
				result.add(contact);
			}
		}
		return result;
	}

	/**
	 * Keeps a profile fetched from the server for the default callbacks, and hands it back; its
	 * nick is its show name when it has none.
	 */
	public UserProfile a(UserProfile profile, String appKey) {
		if (profile != null && profile.userId != null) {
			if (profile.showName == null || profile.showName.isEmpty()) {
				profile.showName = profile.nick;
			}
			crossProfileCallback.updateContactInfo(new ProfileContact(profile, appKey));
		}
		return profile;
	}

	private IYWContact find(String userId, String appKey) {
		ContactManagerBase service;
		synchronized (profiles) {
			IYWContact contact = profiles.get(key(userId, appKey));
			if (contact != null || userId == null || appKey == null || appKey.isEmpty() || contactService == null
					|| !asked.add(key(userId, appKey))) {
				return contact;
			}
			service = contactService;
		}
		service.fetchUserProfile(Collections.singletonList(userId), appKey, null);
		return null;
	}

	private static String key(String userId, String appKey) {
		return (appKey == null ? "" : appKey) + "/" + userId;
	}

	private static class ProfileContact implements IYWContact {

		private final UserProfile profile;
		private final String appKey;

		ProfileContact(UserProfile profile, String appKey) {
			this.profile = profile;
			this.appKey = appKey;
		}

		@Override
		public String getUserId() {
			return profile.userId;
		}

		@Override
		public String getAppKey() {
			return appKey;
		}

		@Override
		public String getShowName() {
			return profile.showName;
		}

		@Override
		public String getAvatarPath() {
			return profile.avatarUrl;
		}
	}
}
