/*
 * Parameters for a per-uid count request. Each map entry becomes a pair of the cloud-converted,
 * encoded uid and its count. The list of pairs is stored as text in the form map and as an array
 * in the JSON object, together with an overall count.
 */
package unnamed;

import com.alibaba.wxlib.util.Base64Util;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class UidCountParams extends RequestParams {

	public void setUidCounts(Map<String, Long> uids) {
        // A null or empty map sets nothing, so no uids key is sent at all.
        if(null == uids || uids.isEmpty()){
            return ;
        }

		try {
			JSONArray uidsArray = new JSONArray();
			Iterator<Map.Entry<String, Long>> iterator = uids.entrySet().iterator();
			while (iterator.hasNext()) {
                JSONArray itemJsonArray = new JSONArray();
                Map.Entry<String, Long> item = iterator.next();

                String uid = ConversationIdHelper.convertToCloud(item.getKey());
                uid = Base64Util.fetchEcodeLongUserId(uid);
                // A null count throws on unboxing. Because both puts come after the loop, the
                // catch then leaves both forms without uids.
                long count = item.getValue();
                itemJsonArray.put(uid);
                itemJsonArray.put(count);

                // For example, {"a": 3} yields [[encoded cloud id of "a", 3]].
                uidsArray.put(itemJsonArray);
			}

			params.put("uids", uidsArray.toString());
			jsonParams.put("uids", uidsArray);
		} catch (Exception e) {
			Logger.e("WxSdk", e.getMessage(), e);
		}
	}

	public void setCount(int count){
        params.put("count", String.valueOf(count));
        try {
            jsonParams.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
