/*
 * Parses a card message whose msgContent.content field is a JSON string, and turns it into one
 * item in the list returned by getMessages. The inner JSON's type picks the item class: 52 yields
 * a ProfileMessageItem filled by ProfileCardPacker, and anything else yields a ShareMsg filled by
 * SharePacker. JSON errors are logged, leave the list empty and still return 0.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.profilecard.ProfileMessageItem;
import com.alibaba.mobileim.channel.message.share.ShareMsg;
import com.alibaba.wxlib.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardMessageUnpacker implements JsonPacker {
	private List<MessageItem> messages = new ArrayList<MessageItem>();

	public CardMessageUnpacker() {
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
			long msgId = json.getLong("uuid");
			if (msgId == 0) {
				msgId = IdGenerator.nextId();
			}
			int tribeType = json.optInt("tribeType");
			JSONObject contentJson = json.getJSONObject("msgContent");
			String content = contentJson.getString("content");
			// The card is nested twice: the content string is parsed again, and its own content
			// field is what the sub-packer receives.
			JSONObject cardJson = new JSONObject(content);
			content = cardJson.getString("content");
			// A missing type reads as 0 and so falls to the share branch.
			int type = cardJson.optInt("type");
			switch (type) {
			case 52:
				ProfileMessageItem msg = new ProfileMessageItem(msgId++);
				msg.setTime(time);
				msg.a(fromId);
				msg.setSubType(52);
				ProfileCardPacker unpacker = new ProfileCardPacker(msg);
				int ret = unpacker.unpackData(content);
				// In both branches the raw content is kept as the blob only when the sub-packer
				// returns non-zero; a return of 0 clears it.
				if (ret == 0) {
					msg.setBlob(null);
				} else {
					msg.setBlob(content.getBytes());
				}
				msg.a(tribeType);
				this.messages.add(msg);
				break;
			default:
				ShareMsg shareMsg = new ShareMsg(msgId++);
				shareMsg.setTime(time);
				shareMsg.a(fromId);
				shareMsg.setSubType(55);
				SharePacker packer = new SharePacker(
						shareMsg);
				int ret2 = packer.unpackData(content);
				if (ret2 == 0) {
					shareMsg.setBlob(null);
				} else {
					shareMsg.setBlob(content.getBytes());
				}
				shareMsg.a(tribeType);
				this.messages.add(shareMsg);
				break;
			}

		} catch (JSONException e) {
			Logger.e("WxException", e.getMessage(), e);
		}
		return 0;
	}

	public List<MessageItem> getMessages() {
		return messages;
	}
}
