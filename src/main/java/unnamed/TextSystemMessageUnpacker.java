/*
 * Parses a JSON payload whose msgContent is a plain string into one MessageItem of subtype 17,
 * kept in the list from getMessages. Sender, time and id are read as in the other unpackers. A
 * JSONException is logged, leaves the list empty and still returns 0.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.wxlib.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSystemMessageUnpacker implements JsonPacker {

	private List<MessageItem> messages = new ArrayList<MessageItem>();

	public TextSystemMessageUnpacker() {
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
			// A uuid of 0 is swapped for a locally generated id.
			if (msgId == 0) {
				msgId = IdGenerator.nextId();
			}
			int tribeType = json.optInt("tribeType");
			String content = json.getString("msgContent");
			MessageItem message = new MessageItem();
			message.a(fromId);
			message.setTime(time);
			message.setMsgId(msgId++);
			message.setContent(content);
			message.setSubType(17);
			message.a(tribeType);
			this.messages.add(message);
		} catch (JSONException e) {
			Logger.e("WxException", e.getMessage(), e);
		}
		return 0;
	}

	public List<MessageItem> getMessages() {
		return messages;
	}

}
