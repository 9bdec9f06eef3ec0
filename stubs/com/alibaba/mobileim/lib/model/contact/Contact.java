// Stands in for the IM library's Contact (outside code that can't be had).
package com.alibaba.mobileim.lib.model.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.icu.text.Transliterator;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.contact.IYWContactWithOnlineInfo;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

/**
 * A contact of the logged-in account, as the contacts cache and the contacts table keep it. The
 * lid is the long id: the 8-character app prefix followed by the user id.
 * <p>
 * Types: 0 stranger, 1 friend, 5 blocked, 256 deleted by the other side.
 */
public class Contact implements IWxContact, IYWDBContact, IYWContactWithOnlineInfo, ISearchable {

	private static final int PREFIX_LENGTH = 8;
	private static final int TYPE_BLOCKED = 5;

	private final String lid;
	private String appKey;
	private String userName;
	private String userProfileName;
	private String iconUrl;
	private int type;
	private long groupId;
	private int msgRecFlag;
	private int hadHead;
	private int idTag;
	private int onlineStatus;
	private long lastUpdateProfile;
	private String nameSpell;
	private String[] pinyins;
	private String[] shortPinyins;

	public Contact(String lid) {
		this.lid = lid;
	}

	@Override
	public String getLid() {
		return lid;
	}

	@Override
	public String getUserId() {
		if (lid != null && lid.length() > PREFIX_LENGTH) {
			return lid.substring(PREFIX_LENGTH);
		}
		return lid;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/** The name the contact gave themselves (nick). */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** The name of the contact's profile. */
	public String getUserProfileName() {
		return userProfileName;
	}

	public void setUserProfileName(String userProfileName) {
		this.userProfileName = userProfileName;
	}

	/** The profile name, else the nick, else the user id. */
	@Override
	public String getShowName() {
		if (!TextUtils.isEmpty(userProfileName)) {
			return userProfileName;
		}
		if (!TextUtils.isEmpty(userName)) {
			return userName;
		}
		return getUserId();
	}

	@Override
	public String getAvatarPath() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean isBlocked() {
		return type == TYPE_BLOCKED;
	}

	@Override
	public boolean isSeller() {
		return false;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setMsgRecFlag(int msgRecFlag) {
		this.msgRecFlag = msgRecFlag;
	}

	/** 0 not known, 1 has a head image, 2 the server had no profile. */
	public void setHadHead(int hadHead) {
		this.hadHead = hadHead;
	}

	/** 1 for a tagged contact. */
	public int getIdTag() {
		return idTag;
	}

	@Override
	public int getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnline(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	@Override
	public boolean isNeedRequestServer() {
		return lastUpdateProfile == 0 && hadHead != 2;
	}

	@Override
	public long getLastUpdateProfile() {
		return lastUpdateProfile;
	}

	@Override
	public void setLastUpdateProfile(long time) {
		this.lastUpdateProfile = time;
	}

	/** The pinyin of the show name, as generateSpell left it. */
	public String getNameSpell() {
		return nameSpell;
	}

	@Override
	public String[] getPinyins() {
		if (pinyins == null) {
			generateSpell();
		}
		return pinyins;
	}

	@Override
	public String[] getShortPinyins() {
		if (shortPinyins == null) {
			generateSpell();
		}
		return shortPinyins;
	}

	/**
	 * Spells the show name for search and sorting: the name lower-cased with each Chinese
	 * character in pinyin (no tones), and its initials (the first letter of each run of Latin
	 * letters or digits and of each pinyin syllable, and each other character).
	 */
	public void generateSpell() {
		String name = getShowName() == null ? "" : getShowName();
		StringBuilder initials = new StringBuilder();
		StringBuilder spell = new StringBuilder();
		boolean inWord = false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				if (!inWord) {
					initials.append(Character.toLowerCase(c));
				}
				inWord = true;
				spell.append(Character.toLowerCase(c));
			} else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				String pinyin = Pinyin.SPELLER.transliterate(String.valueOf(c));
				initials.append(pinyin.charAt(0));
				inWord = false;
				spell.append(pinyin);
			} else {
				if (!Character.isWhitespace(c) && c >= 128) {
					initials.append(c);
				}
				inWord = false;
				spell.append(Character.toLowerCase(c));
			}
		}
		nameSpell = spell.toString();
		pinyins = new String[] {nameSpell};
		shortPinyins = new String[] {initials.toString()};
	}

	@Override
	public boolean isFirstCharChinese() {
		String name = getShowName();
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		Character.UnicodeBlock block = Character.UnicodeBlock.of(name.charAt(0));
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A;
	}

	/** Takes the name and avatar of a profile fetched from the server. */
	public void setUserinfo(IProfileContact profile) {
		if (profile == null) {
			return;
		}
		if (!TextUtils.isEmpty(profile.getProfileName())) {
			userProfileName = profile.getProfileName();
		}
		iconUrl = profile.getAvatarUrl();
		hadHead = TextUtils.isEmpty(iconUrl) ? 2 : 1;
		lastUpdateProfile = System.currentTimeMillis();
		generateSpell();
	}

	/**
	 * Reads a row of the contacts table: mode 0 the list fields (type, group, nick), mode 1 also
	 * the profile.
	 */
	public void setUserinfo(Cursor cursor, int mode) {
		type = getInt(cursor, "type", type);
		groupId = getLong(cursor, "groupId", groupId);
		userName = getString(cursor, "userName", userName);
		appKey = getString(cursor, "appKey", appKey);
		idTag = getInt(cursor, "idTag", idTag);
		if (mode == 1) {
			userProfileName = getString(cursor, "userProfileName", userProfileName);
			iconUrl = getString(cursor, "iconUrl", iconUrl);
			hadHead = getInt(cursor, "hadHead", hadHead);
			msgRecFlag = getInt(cursor, "msgRecFlag", msgRecFlag);
			lastUpdateProfile = getLong(cursor, "lastUpdateProfile", lastUpdateProfile);
		}
		generateSpell();
	}

	/** A row of the contacts table: mode 0 the list fields, mode 1 also the profile. */
	public ContentValues getContentValues(int mode) {
		ContentValues values = new ContentValues();
		values.put("userId", lid);
		values.put("type", type);
		values.put("groupId", groupId);
		values.put("userName", userName);
		values.put("appKey", appKey);
		values.put("idTag", idTag);
		values.put("nameSpell", nameSpell);
		if (mode == 1) {
			values.put("userProfileName", userProfileName);
			values.put("iconUrl", iconUrl);
			values.put("hadHead", hadHead);
			values.put("msgRecFlag", msgRecFlag);
			values.put("lastUpdateProfile", lastUpdateProfile);
		}
		return values;
	}

	private static int getInt(Cursor cursor, String column, int fallback) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? fallback : cursor.getInt(index);
	}

	private static long getLong(Cursor cursor, String column, long fallback) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? fallback : cursor.getLong(index);
	}

	private static String getString(Cursor cursor, String column, String fallback) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? fallback : cursor.getString(index);
	}

	/** Spells Chinese characters in pinyin, without tone marks. */
	private static class Pinyin {
		static final Transliterator SPELLER = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Lower");
	}
}
