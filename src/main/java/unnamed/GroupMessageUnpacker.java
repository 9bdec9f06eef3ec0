/*
 * Turns one group JSON payload into message items, one per msgContent element, all sharing the
 * top-level sender, time, tribe type and at-flag. An element that is an object with sendId and
 * uuid is added as is. Any other element is read as an array whose first string tags the kind and
 * whose second holds the content. A G tag discards the rest and yields one file item, and plain
 * text items get the securityInfo.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.wxlib.util.Base64Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageUnpacker implements JsonPacker {

	private List<MessageItem> messages = new ArrayList<MessageItem>();

	public GroupMessageUnpacker() {
	}

	@Override
	public String packData() {
		return null;
	}

	@Override
	public int unpackData(String data) {
		this.messages.clear();
		try {
			JSONObject json = new JSONObject(data);
			String fromId = Base64Util.fetchDecodeLongUserId(json
					.getString("fromId"));
			int time = json.getInt("msgSendTime");
			// uuid is kept raw for the G item, which uses it even when it is 0; other items use
			// msgId, which replaces a 0 uuid with a generated id.
			long uuid = json.getLong("uuid");
			long msgId = uuid;
			if (msgId == 0) {
				msgId = IdGenerator.nextId();
			}
			int atFlag = 0;
			if (json.has("atflag")) {
				atFlag = json.getInt("atflag");
			}
			List<HashMap<String, String>> atmembers = null;
			if (json.has("atmembers")) {
				JSONArray atArray = json.getJSONArray("atmembers");
				atmembers = new ArrayList<HashMap<String, String>>(
						atArray.length());
				for (int i = 0; i < atArray.length(); i++) {
					HashMap<String, String> atMap = new HashMap<String, String>();
					JSONObject atObj = atArray.getJSONObject(i);
					if (atObj.has("uid")) {
						atMap.put("uid", atObj.getString("uid"));
					}
					if (atObj.has("displayName")) {
						atMap.put("displayName", atObj.getString("displayName"));
					}
					atmembers.add(atMap);
				}
			}
			int tribeType = json.optInt("tribeType");
			// msgContent may be a single object instead of an array
			JSONArray contentArray = new JSONArray();
			try {
				contentArray = json.getJSONArray("msgContent");
			} catch (Exception e) {
				// If msgContent is neither an array nor an object, this throws and the outer catch
				// ends the parse with an empty list.
				contentArray.put(json.getJSONObject("msgContent"));
			}
			JSONObject securityInfo = null;
			if (json.has("securityInfo")) {
				securityInfo = json.getJSONObject("securityInfo");
			}
			int contentCount = contentArray.length();
			for (int i = 0; i < contentCount; i++) {
				MessageItem message = new MessageItem();
				message.a(fromId);
				message.setTime(time);
				message.setMsgId(msgId);
				message.a(tribeType);
				message.e(atFlag);
				try {
					JSONObject msgObj = contentArray.getJSONObject(i);
					// These items get no content or subtype and skip the msgId increment; any
					// exception here falls through to the array path.
					if (msgObj.has("sendId") && msgObj.has("uuid")) {
						message.k(Base64Util.fetchDecodeLongUserId(msgObj
								.getString("sendId")));
						message.j(msgObj.getString("uuid"));
						message.b(true);
						this.messages.add(message);
						continue;
					}
				} catch (Exception e) {

				}
				// Element text that is not an array throws, ending the parse with the items added
				// so far; arrays whose length is not 2 are added with no content.
				JSONArray contentList = new JSONArray(
						contentArray.optString(i));
				if (contentList.length() == 2) {
					String content = message.getAtFlag() == 0 ? contentList
							.optString(1).trim() : contentList.optString(1);
					// Empty content and the Z tag skip the element without adding it.
					if (TextUtils.isEmpty(content)) {
						continue;
					}
					if ("P".equals(contentList.optString(0))) {
						message.setSubType(6);
						message.setContent(content);
						// A P item with http content becomes subtype 1 with a thumbnail preview
						// url; otherwise it stays 6.
						if (!TextUtils.isEmpty(content)
								&& content.startsWith("http")) {
							message.setPreviewUrl(OriginalImageRelatedBasicProcesser
									.reworkImageThumnailUrl(content));
							message.setSubType(1);
						}
					} else if ("G".equals(contentList.optString(0))) {
						message.setSubType(8);
						message.setMsgId(uuid);
						FileUtil.applyFileInfo(content, message);
						// Earlier items are dropped and later elements are never read.
						this.messages.clear();
						this.messages.add(message);
						return 0;
					} else {
						if ("Z".equals(contentList.optString(0))) {
							continue;
						} else {
							if (securityInfo != null) {
								applySecurityInfo(message, securityInfo.toString());
							}
							message.setSubType(0);
							message.setContent(content);
							message.b(atmembers);
						}
					}
				}
				this.messages.add(message);
				// For example, uuid 100 with three text elements gives ids 100, 101 and 102.
				msgId++;
			}
		} catch (JSONException e) {
			Logger.e("WxException", e.getMessage(), e);
		}
		return 0;
	}

	/**
	 * Re-parses the securityInfo string and passes on its optional security integer, plus the
	 * non-empty ntf_msg strings from its tips entries.
	 */
	private void applySecurityInfo(MessageItem message, String securityInfo) {
		if (TextUtils.isEmpty(securityInfo)) {
			return;
		}
		try {
			JSONObject security = new JSONObject(securityInfo);
			if (security != null) {
				if (security.has("security")) {
					message.c(security.optInt("security"));
				}
				message.a(parseTips(security));
			}
		} catch (JSONException e) {
			Logger.e("WxException", e.getMessage(), e);
		}
	}

	private List<String> parseTips(JSONObject json) {
		List<String> tips = new ArrayList<String>();
		if (json.has("tips")) {
			JSONArray tipsJson = json.optJSONArray("tips");
			for (int i = 0; i < tipsJson.length(); i++) {
				JSONObject itemJson = tipsJson.optJSONObject(i);
				if (itemJson != null && itemJson.has("ntf_msg")) {
					String tip = itemJson.optString("ntf_msg");
					if (!TextUtils.isEmpty(tip)) {
						tips.add(tip);
					}
				}
			}
		}
		return tips;
	}

	public List<MessageItem> getMessages() {
		return messages;
	}
}
