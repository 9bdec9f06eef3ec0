/*
 * Parses a fetch result in which tid and the raw messages array are required, while ackId and
 * isOffline are optional. unpackData returns -1 on a JSONException and 0 otherwise. Fields keep
 * earlier values when their keys are absent or when parsing fails partway.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFetchResponse implements JsonPacker {

	private String ackId;
	private long tid;
	private JSONArray messages;
	private boolean offline;

	@Override
	public String packData() {
		return null;
	}

	@Override
	public int unpackData(String data) {
		int result = 0;
		try {
			JSONObject json = new JSONObject(data);
			if(json.has("ackId")){
				this.ackId = json.getString("ackId");
			}
			if(json.has("isOffline")){
				// Only the value 1 counts as offline.
				this.offline = json.getInt("isOffline")==1;
			}
			this.tid = json.getLong("tid");
			this.messages = json.getJSONArray("messages");
		} catch (JSONException e) {
			Logger.e("WxException", e.getMessage(), e);
			result = -1;
		}
		return result;
	}

	public String getAckId() {
		return ackId;
	}

	public JSONArray getMessages() {
		return messages;
	}

	public long getTid() {
		return tid;
	}

	public boolean isOffline() {
		return offline;
	}

}
