/*
 * Works in both directions for one group. packData sends only tid, and unpackData fills a
 * TribeInfoItem with that tid and whichever of seven optional fields the reply has. setTid must
 * come before unpackData, because the item takes its tid from this field rather than from the
 * reply.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeUserInfoPacker implements JsonPacker {

	private long tid;
	private TribeInfoItem userInfo;

	public TribeUserInfoPacker() {
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public TribeInfoItem getUserInfo() {
		return userInfo;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		String content = null;
		try {
			json.put("tid", tid);
			content = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	@Override
	public int unpackData(String data) {
		int result = 0;
		try {
			JSONObject json = new JSONObject(data);
			// The item is created once and reused, so a later call overwrites only the keys
			// present and keeps the rest.
			if (this.userInfo == null) {
				this.userInfo = new TribeInfoItem();
			}
			this.userInfo.setTid(this.tid);
			if (json.has("name")) {
				this.userInfo.setName(json.getString("name"));
			}
			if (json.has("nick")) {
				this.userInfo.setNick(json.getString("nick"));
			}
			if (json.has("role")) {
				this.userInfo.setRole(json.getString("role"));
			}
			if (json.has("tribeType")) {
				this.userInfo.setTribeType(json.getInt("tribeType"));
			}
			if (json.has("checkMode")) {
				this.userInfo.setCheckMode(json.getInt("checkMode"));
			}
			if (json.has("atFlag")) {
				this.userInfo.setAtFlag(json.getInt("atFlag"));
			}
			if (json.has("recvFlag")) {
				this.userInfo.setRecvFlag(json.getInt("recvFlag"));
			}
		} catch (JSONException e) {
			// A present key with the wrong type still throws; fields set before it remain, and -1
			// is returned.
			Logger.e("WxException", e.getMessage(), e);
			result = -1;
		}
		return result;
	}

}
