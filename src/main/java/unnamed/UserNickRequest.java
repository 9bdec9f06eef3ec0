/*
 * Packs tid, the user id lower-cased and encoded with Base64Util, and nick into a JSON string,
 * returning null on a JSONException.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNickRequest implements JsonPacker {

	private long tid;
	private String userId;
	private String nick;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		String content = null;
		try {
			json.put("tid", tid);
			// userId must be set first, because a null userId throws a NullPointerException here,
			// which the JSONException catch does not handle.
			json.put("uid", Base64Util.fetchEcodeLongUserId(userId.toLowerCase()));
			json.put("nick", nick);
			content = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	@Override
	public int unpackData(String data) {
		return 0;
	}

}
