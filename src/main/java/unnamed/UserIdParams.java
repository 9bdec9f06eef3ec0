/*
 * Holds user ids for a batch request: a single uid in the form map, or a JSON array of uids in the
 * JSON object.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 批量获取用户的请求参数对象
 *
 */
public class UserIdParams extends RequestParams{
	/**
	 * Form map only.
	 */
	public void setUid(String uid) {
		params.put("uid", uid);
	}

	public void setUids(JSONArray uids) {
		try {
			jsonParams.put("uids", uids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
