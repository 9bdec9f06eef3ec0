/*
 * Parameters for a tribe member query. The tribe id, time, count, range flag and uuid are written
 * to both forms. The uid is sent in its raw form in the map and in encoded form in the JSON
 * object.
 */
package unnamed;

import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;

public class TribeMemberQueryParams extends RequestParams {
	
	public TribeMemberQueryParams(){
		try {
			// Any exception here is ignored without logging.
			jsonParams.put("out", "mobile");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Writes only the form map, so JSON requests built from this class carry no pwd, including one
	 * set by encryptPassword.
	 */
	@Override
	public void setPwd(String password) {
			params.put("pwd", password);
	}
	
	public void setTime(long time) {
		params.put("time", String.valueOf(time));
		try {
			jsonParams.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setCount(int count) {
		params.put("count", String.valueOf(count));
		try {
			jsonParams.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setRangeFlag(int rangeFlag) {
		params.put("rangeflag", String.valueOf(rangeFlag));
		try {
			jsonParams.put("rangeflag", rangeFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setTribeId(long tribeId) {
		params.put("tribeid", String.valueOf(tribeId));
		try {
			jsonParams.put("tribeid", String.valueOf(tribeId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * uid must not be null, since toLowerCase is called on it. The JSON value is the encoded form
	 * of the lowercased uid.
	 */
	public void setUid(String uid){
		params.put("uid", uid);
		try {
			jsonParams.put("uid", Base64Util.fetchEcodeLongUserId(uid.toLowerCase()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setUuid(long uuid){
		params.put("uuid", String.valueOf(uuid));
		try {
			jsonParams.put("uuid", uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
