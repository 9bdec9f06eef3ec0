/*
 * Parameters that identify a tribe member: the tribe id as a string, the uid (raw in the map,
 * lowercased and encoded in the JSON object) and the uuid unchanged in both forms.
 */
package unnamed;

import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;

public class TribeUserParams extends RequestParams {

	private long tribeId;
	
	private String uid;
	
	private String uuid;

	/**
	 * 旺旺群id
	 * @param tribeId
	 */
	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
		params.put("tribeid", String.valueOf(tribeId));
		try {
			jsonParams.put("tribeid", String.valueOf(tribeId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * uid must not be null, because toLowerCase is called on it.
	 */
	public void setUid(String uid){
		this.uid = uid;
		params.put("uid", uid);
		try {
			jsonParams.put("uid", Base64Util.fetchEcodeLongUserId(uid.toLowerCase()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setUuid(String uuid){
		this.uuid = uuid;
		params.put("uuid", uuid);
		try {
			jsonParams.put("uuid", uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
