/*
 * Converts between the short, long, suffixed, sub-account and encoded forms of IM ids with static,
 * stateless string operations. Most public methods are aliases that delegate to a few core ones:
 * getShortUserId, toLongUserId, getContactId, normalizeId and toRequestId. Ids sent to the cloud
 * have their routing suffix cut and a prefix added. Ids from the server are Base64-decoded first
 * when decoding changes them. Tribe ids are left alone by every converter that checks
 * isTribeConversation.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.wxlib.util.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Forms of the ids the IM code passes around.
 * <ul>
 * <li>A long user id is an 8-character app prefix followed by the short user id, e.g.
 * "cnhhupan1234". A P2P or shop conversation id is the long id of the other side.</li>
 * <li>A shop's staff have sub-accounts named "shop:staff"; the main account is the part before
 * ':'.</li>
 * <li>Ids from the server may carry a routing suffix after '#' (a plugin or sub id, e.g.
 * "cnhhupanwxdese#12"), and may come Base64-encoded.</li>
 * <li>A tribe conversation id is "tribe" followed by the tribe id.</li>
 * </ul>
 */
public class ConversationIdHelper {

	/**
	 * All the user prefixes below have this length; the tribe prefix is shorter and is only
	 * matched with startsWith.
	 */
	private static final int PREFIX_LENGTH = 8;
	/** The prefix of this app's own users. */
	private static final String APP_PREFIX = "cnhhupan";
	private static final String TAOBAO_PREFIX = "cntaobao";
	private static final String SYSTEM_PREFIX = "cnsystem";
	private static final String PUBLIC_PREFIX = "cnpublic";
	private static final String OTHER_PREFIX = "iwangxin";
	private static final String TRIBE_PREFIX = "tribe";
	private static final char SUFFIX_SEPARATOR = '#';
	private static final char SUB_ACCOUNT_SEPARATOR = ':';
	/** Marks a P2P target that goes through the customer-service route. */
	private static final String SERVICE_SUFFIX = "es";

	public static String getPrefix() {
		return APP_PREFIX;
	}

	public static String getSystemPrefix() {
		return SYSTEM_PREFIX;
	}

	/** true when the id starts with an app prefix (an id that is exactly a prefix counts). */
	public static boolean hasPrefix(String id) {
		// Only the first characters are checked, so any id of 8 or more characters starting with
		// "cn" counts, whatever follows; "cnhhupan1234" is true, "1234" is false.
		return id != null && id.length() >= PREFIX_LENGTH && (id.startsWith("cn") || id.startsWith(OTHER_PREFIX));
	}

	public static boolean isCnId(String id) {
		return id != null && id.length() >= PREFIX_LENGTH && id.startsWith("cn");
	}

	public static boolean isShortId(String id) {
		return !hasPrefix(id);
	}

	public static String getShortUserId(String id) {
		if (hasPrefix(id)) {
			// Drops the first 8 characters of any prefix, not just this app's: "cntaobaoabc" gives
			// "abc".
			return id.substring(PREFIX_LENGTH);
		}
		return id;
	}

	public static String getUserId(String id) {
		return getShortUserId(id);
	}

	public static String toAccountId(String longUserId) {
		return getShortUserId(longUserId);
	}

	public static String stripAppKey(String id) {
		return getShortUserId(id);
	}

	public static String toDisplayId(String conversationId) {
		return getShortUserId(getContactId(conversationId));
	}

	/** The long form of a short id; ids that already have a prefix come back unchanged. */
	public static String toLongUserId(String id) {
		// "1234" gives "cnhhupan1234", while "cntaobaoabc" stays as it is because it already has a
		// prefix.
		if (TextUtils.isEmpty(id) || hasPrefix(id)) {
			return id;
		}
		return APP_PREFIX + id;
	}

	public static String getLongUserId(String id) {
		return toLongUserId(id);
	}

	public static String addPrefix(String id) {
		// Prepends with no check, so an id that is already prefixed gets a second prefix.
		return APP_PREFIX + id;
	}

	/** Removes this app's prefix when the id starts with it. */
	public static String stripPrefix(String id) {
		// Unlike getShortUserId, only this app's prefix is removed; "cntaobaoabc" comes back
		// whole.
		if (id != null && id.startsWith(APP_PREFIX)) {
			return id.substring(APP_PREFIX.length());
		}
		return id;
	}

	public static String convertPrefixedId(String id) {
		return stripPrefix(id);
	}

	public static String stripHupanPrefix(String longId) {
		return stripPrefix(longId);
	}

	/** Ids under another app prefix are moved under this app's prefix. */
	public static String toConversationId(String id) {
		if (TextUtils.isEmpty(id) || isTribeConversation(id)) {
			return id;
		}
		// "cntaobaoabc" gives "cnhhupanabc"; a routing suffix is not removed here.
		return APP_PREFIX + getShortUserId(id);
	}

	public static String convert(String id) {
		return toConversationId(id);
	}

	/** The shop's main account name of a shop conversation id, e.g. "cnhhupanshop:staff" gives "shop". */
	public static String getShopName(String conversationId) {
		// "cnhhupanshop:staff#3" loses "#3", then ":staff", then its prefix, giving "shop".
		return getShortUserId(normalizeUserId(getContactId(conversationId)));
	}

	/** The main account of a sub-account id; other ids come back unchanged. */
	public static String normalizeUserId(String id) {
		if (id == null) {
			return null;
		}
		int index = id.indexOf(SUB_ACCOUNT_SEPARATOR);
		// index > 0, so an id that starts with ':' is returned whole.
		return index > 0 ? id.substring(0, index) : id;
	}

	/** The staff part of a sub-account name; other names come back unchanged. */
	public static String formatDisplayName(String name) {
		if (name == null) {
			return null;
		}
		int index = name.indexOf(SUB_ACCOUNT_SEPARATOR);
		// "shop:staff" gives "staff"; "shop:" keeps its trailing colon because nothing follows it.
		return index >= 0 && index < name.length() - 1 ? name.substring(index + 1) : name;
	}

	/** Lower-cased short id, the form contact search matches against. */
	public static String normalizeLid(String lid) {
		String shortId = getShortUserId(lid);
		return shortId == null ? "" : shortId.toLowerCase();
	}

	public static boolean isSameUser(String id1, String id2) {
		if (id1 == null || id2 == null) {
			return false;
		}
		// Both ids are brought to long form before a case-insensitive compare, so "abc" and
		// "cnhhupanABC" match.
		return toLongUserId(id1).equalsIgnoreCase(toLongUserId(id2));
	}

	public static boolean isTribeConversation(String id) {
		return id != null && id.startsWith(TRIBE_PREFIX);
	}

	public static boolean isP2PConversationId(String id) {
		return hasPrefix(id);
	}

	public static boolean isPublicId(String id) {
		return id != null && id.startsWith(PUBLIC_PREFIX);
	}

	public static String appendSuffix(String id) {
		// "cnhhupanx" gives "cnhhupanx#es"; getContactId removes this suffix again.
		return id + SUFFIX_SEPARATOR + SERVICE_SUFFIX;
	}

	/** The contact id of a conversation id: the id without its routing suffix. */
	public static String getContactId(String id) {
		if (id == null) {
			return null;
		}
		int index = id.indexOf(SUFFIX_SEPARATOR);
		// Cuts at the first '#', so everything after it counts as suffix.
		return index >= 0 ? id.substring(0, index) : id;
	}

	/** The short id without its routing suffix, e.g. "cnhhupanwxdese#12" gives "wxdese". */
	public static String getSourceTag(String id) {
		String shortId = getShortUserId(getContactId(id));
		return shortId == null ? "" : shortId;
	}

	/** The routing suffix, e.g. "cnhhupanwxdese#12" gives "12"; "" when there is none. */
	public static String extractPluginId(String id) {
		if (id == null) {
			return "";
		}
		int index = id.indexOf(SUFFIX_SEPARATOR);
		// Everything after the first '#', so "a#b#c" gives "b#c".
		return index >= 0 ? id.substring(index + 1) : "";
	}

	public static String extractSubId(String id) {
		return extractPluginId(id);
	}

	/** true when the id is a Base64-encoded long id. */
	public static boolean isEncodedId(String id) {
		// An id counts as encoded whenever decoding changes the string, so normalizeId decodes it
		// twice.
		return !TextUtils.isEmpty(id) && !id.equals(decodeId(id));
	}

	public static String decodeId(String id) {
		return Base64Util.fetchDecodeLongUserId(id);
	}

	/** The conversation form of an id from the server: decoded, without suffix, with a prefix. */
	public static String normalizeId(String id) {
		if (TextUtils.isEmpty(id) || isTribeConversation(id)) {
			return id;
		}
		if (isEncodedId(id)) {
			// The id is decoded before the suffix is cut and the prefix added.
			id = decodeId(id);
		}
		return toLongUserId(getContactId(id));
	}

	public static boolean needsNormalize(String id) {
		// False for tribe ids and for ids that normalizeId already returns unchanged.
		return !TextUtils.isEmpty(id) && !id.equals(normalizeId(id));
	}

	public static boolean shouldConvertToRequestId(String conversationId) {
		return !TextUtils.isEmpty(conversationId) && !conversationId.equals(toRequestId(conversationId));
	}

	/** The id the cloud knows a conversation by: its contact's long id. */
	public static String toRequestId(String conversationId) {
		// "wxdese#12" gives "cnhhupanwxdese"; a tribe id would get this app's prefix added, since
		// no tribe check is made here.
		return toLongUserId(getContactId(conversationId));
	}

	public static boolean shouldConvertFromResponseId(String id) {
		return needsNormalize(id);
	}

	public static String fromResponseId(String id) {
		return normalizeId(id);
	}

	public static String convertToCloud(String id) {
		return toRequestId(id);
	}

	public static boolean needsConversion(String id) {
		return needsNormalize(id);
	}

	public static String convertFromCloud(String id) {
		return normalizeId(id);
	}

	/** Apps whose source is a prefix key their contacts by long id. */
	public static boolean needConvertUserId(String appSource) {
		return hasPrefix(appSource);
	}

	public static String convertUserId(String id) {
		return toLongUserId(id);
	}

	/** Taobao users' profiles come back as a profile map. */
	public static boolean isProfileMapPrefix(String prefix) {
		return TAOBAO_PREFIX.equals(prefix);
	}

	/** Apps with id 2 send app cards (subtype 66) as their raw content. */
	public static boolean sendsRawAppCard(int appId) {
		return appId == 2;
	}

	/** Seller nicks in order notices come URL-encoded. */
	public static String decodeNick(String nick) {
		if (nick == null) {
			return null;
		}
		try {
			// '+' decodes to a space; malformed escapes such as "%zz" throw, and the nick is then
			// returned as given.
			return URLDecoder.decode(nick, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return nick;
		}
	}
}
