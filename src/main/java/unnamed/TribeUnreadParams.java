/*
 * Parameters for a tribe unread count request. The tribe id is sent as a string in both forms. The
 * message list is turned into a JSON array of arrays, and that array is stored as text in the form
 * map and as an array in the JSON object.
 */
package unnamed;

import com.alibaba.wxlib.util.Base64Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TribeUnreadParams extends RequestParams {

	private long tribeId;

	private List<List<Object>> msgs;

	/**
	 * 旺旺群id
	 * 
	 * @param tribeId
	 */
	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
		params.put("tribeid", String.valueOf(this.tribeId));
		try {
			jsonParams.put("tribeid", String.valueOf(this.tribeId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * msgs must not be null, or iterating it throws. Null inner lists are skipped.
	 */
	public void setMsgs(List<List<Object>> msgs) {
		this.msgs = msgs;
		JSONArray msgArray = new JSONArray();
		for (List<Object> msg : msgs) {
			if (msg != null) {
				JSONArray singleMsg = new JSONArray();
				for (Object object : msg) {
					// Strings are lowercased and encoded, while other values are stored unchanged.
					// For example, ["Ab", 5] becomes [encoded "ab", 5].
					if (object instanceof String) {
						singleMsg.put(Base64Util.fetchEcodeLongUserId(((String) object).toLowerCase()));
					} else {
						singleMsg.put(object);
					}
				}
				msgArray.put(singleMsg);
			}
		}
		params.put("msgs", msgArray.toString());
		Logger.d("@tribe", "unread count request -> msgs:" + msgArray);
		try {
			jsonParams.put("msgs", msgArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
