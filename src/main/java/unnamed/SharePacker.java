/*
 * Converts a share message to and from the channel's JSON form. packData writes a root object with
 * link, an optional from, type, an appExt object, and a content field that holds a second JSON
 * object serialized as a string; unpackData reads that same shape back into the message. Only
 * share types 9, 10 and 11 are handled: any other type makes packData return null and unpackData
 * return 1. unpackData returns 0 on success and 1 on failure.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.share.IShareMsgItem;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsgItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePacker implements JsonPacker {

	/**
	 * The message read by packData and written by unpackData; the caller's object is held by
	 * reference.
	 */
	private ISharePackerMsg msg;

	public SharePacker(ISharePackerMsg msg) {
		this.msg = msg;
	}

	@Override
	public String packData() {

		// A null message packs to an empty string, while unsupported types and JSON errors give
		// null.
		if (msg == null) {
			return "";
		}
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("link",msg.getLink());
			if(!TextUtils.isEmpty(msg.getFrom())){
				object.put("from", msg.getFrom());
			}
			final JSONObject json = new JSONObject();
			final int type = msg.getShareMsgSubtype();
			object.put("type", type);
			JSONObject appExt = new JSONObject();
			// snsId and feedId are written only when both are non-zero; originalType is always
			// written.
			if (msg.getSnsId() != 0L && msg.getFeedId() != 0L) {
				appExt.put("snsId", msg.getSnsId());
				appExt.put("feedId", msg.getFeedId());
			}
			appExt.put("originalType", msg.getOriginalType());
			object.put("appExt", appExt);
			// Type 10 adds title to the type 9 fields, and type 11 adds an optional flow array of
			// items on top of the type 10 fields.
			if (type == 9) {
				json.put("img_url", msg.getImage());
				json.put("text", msg.getText());
				json.put("link", msg.getLink());
				json.put("img_width", msg.getImgWidth());
				json.put("img_height", msg.getImgHeight());
			} else if (type == 10) {
				json.put("img_url", msg.getImage());
				json.put("text", msg.getText());
				json.put("link", msg.getLink());
				json.put("title", msg.getTitle());
				json.put("img_width", msg.getImgWidth());
				json.put("img_height", msg.getImgHeight());

			} else if (type == 11) {
				json.put("img_url", msg.getImage());
				json.put("text", msg.getText());
				json.put("link", msg.getLink());
				json.put("title", msg.getTitle());
				json.put("img_width", msg.getImgWidth());
				json.put("img_height", msg.getImgHeight());
				List<IShareMsgItem> shareMsgItems = msg.getShareMsgItems();
				// The flow key is left out entirely when the item list is null or empty.
				if (shareMsgItems != null && shareMsgItems.size() > 0) {
					JSONArray flowArray = new JSONArray();
					for (IShareMsgItem item : shareMsgItems) {
						JSONObject flowObject = new JSONObject();
						flowObject.put("img_url", item.getImage());
						flowObject.put("link", item.getLink());
						flowObject.put("title", item.getTitle());
						flowObject.put("desc", item.getDesc());
						flowArray.put(flowObject);
					}
					json.put("flow", flowArray);
				}
			} else {
				return null;
			}
			// content is stored as a string, so the receiver must parse it a second time, as
			// unpackData does.
			object.put("content", json.toString());

		} catch (JSONException e) {
			object = null;
		}
		if (object == null) {
			return null;
		}
		return object.toString();

	}

	@Override
	public int unpackData(String data) {
		if (TextUtils.isEmpty(data)) {
			if (msg != null) {
				return 1;
			}
		}
		JSONObject rootJSON;
		try {
			rootJSON = new JSONObject(data);
			int shareType = rootJSON.getInt("type");
			// The root type is written as both type and subtype, and these, along with appExt, are
			// set before the type check, so an unsupported type leaves them updated while
			// returning 1.
			msg.setShareMsgType(shareType);
			String contentStr = rootJSON.getString("content");
			JSONObject contentJSON = new JSONObject(contentStr);
			msg.setShareMsgSubtype(shareType);
			if (rootJSON.has("appExt")) {
				try {
					JSONObject appExtObj = rootJSON.getJSONObject("appExt");
					// optLong and optInt give 0 for missing keys, so absent ids read back as 0,
					// matching packData's rule of omitting zero ids.
					long snsId = appExtObj.optLong("snsId");
					long feedId = appExtObj.optLong("feedId");
					int originalType = appExtObj.optInt("originalType");
					msg.setFeedId(feedId);
					msg.setSnsId(snsId);
					msg.setOriginalType(originalType);
				} catch (JSONException e) {
					Logger.e("WxException", e.getMessage(),e);
				}
			}
			if (rootJSON.has("from")) {
				if (msg instanceof ShareMsg) {
					((ShareMsg) msg).i(rootJSON.optString("from"));
				}
			}
			// optString gives an empty string for a missing key, so absent fields become empty
			// rather than null.
			if (shareType == 9) {
				msg.setImage(contentJSON.optString("img_url"));
				msg.setLink(contentJSON.optString("link"));
				msg.setText(contentJSON.optString("text"));
				msg.setImgWidth(contentJSON.optInt("img_width"));
				msg.setImgHeight(contentJSON.optInt("img_height"));
			} else if (shareType == 10) {
				msg.setImage(contentJSON.optString("img_url"));
				msg.setLink(contentJSON.optString("link"));
				msg.setText(contentJSON.optString("text"));
				msg.setTitle(contentJSON.optString("title"));
				msg.setImgWidth(contentJSON.optInt("img_width"));
				msg.setImgHeight(contentJSON.optInt("img_height"));
			} else if (shareType == 11) {
				msg.setImage(contentJSON.optString("img_url"));
				msg.setLink(contentJSON.optString("link"));
				msg.setText(contentJSON.optString("text"));
				msg.setTitle(contentJSON.optString("title"));
				msg.setImgWidth(contentJSON.optInt("img_width"));
				msg.setImgHeight(contentJSON.optInt("img_height"));
				if (contentJSON.has("flow")) {
					JSONArray flowJA = contentJSON.getJSONArray("flow");
					int length = flowJA.length();
					List<IShareMsgItem> items = new ArrayList<IShareMsgItem>();
					// getJSONObject throws if any flow entry is not an object, which fails the
					// whole unpack with 1.
					for (int i = 0; i < length; i++) {
						ShareMsgItem item = new ShareMsgItem();
						JSONObject obj = flowJA.getJSONObject(i);
						item.setImage(obj.optString("img_url"));
						item.setLink(obj.optString("link"));
						item.setTitle(obj.optString("title"));
						item.setDesc(obj.optString("desc"));
						items.add(item);
					}
					msg.setShareMsgItems(items);
				}
			} else {
				return 1;
			}
		} catch (JSONException e) {
			Logger.e("WxException", e.getMessage(),e);
			return 1;
		}
		return 0;
	}

}
