/*
 * Parses one JSON payload into a single audio MessageItem exposed through getMessages. unpackData
 * clears the list, then reads sender, time and id from the top level and url, duration and size
 * from the nested msgContent object. On any JSONException it logs and leaves the list empty, yet
 * still returns 0.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.wxlib.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMessageUnpacker implements JsonPacker {

	private List<MessageItem> messages = new ArrayList<MessageItem>();

	public AudioMessageUnpacker() {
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
			// A uuid of 0 is replaced by a locally generated id.
			if (msgId == 0) {
				msgId = IdGenerator.nextId();
			}
			// optInt gives 0 when tribeType is absent, whereas the get calls above throw.
			int tribeType = json.optInt("tribeType");
			JSONObject fileInfo = json.getJSONObject("msgContent");
			MessageItem message = new MessageItem();
			message.a(fromId);
			message.setTime(time);
			message.setMsgId(msgId++);
			message.setContent(fileInfo.getString("url"));
			message.setPlayTime(fileInfo.getInt("duration"));
			message.setFileSize(fileInfo.getInt("fileSize"));
			message.h("amr");
			message.setSubType(2);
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
