/*
 * Parameters for a tribe history query: tribe id, time window, page size, paging key and order.
 * Values go to both the form map and the JSON object, except the order, which goes only to the
 * form map.
 */
package unnamed;

import org.json.JSONException;

public class TribeHistoryParams extends RequestParams{
	
	private String tribeId;

	private long endTime;
	
	public void setTribeId(long tribeId) {
		// The tribe id is sent as a string in both forms.
		this.tribeId = String.valueOf(tribeId);
		params.put("tribeid", this.tribeId);
		try {
			jsonParams.put("tribeid", tribeId + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setBeginTime(long begin_time) {
		params.put("btime", String.valueOf(begin_time));
		try {
			jsonParams.put("btime", begin_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * As elsewhere, the map key is nextkey and the JSON key is next_key.
	 */
	public void setNextKey(String nextKey) {
		params.put("nextkey", nextKey);
		try {
			jsonParams.put("next_key", nextKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setEndTime(long end_time) {
		this.endTime = end_time;
		params.put("etime", endTime + "");
		try {
			jsonParams.put("etime", endTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 每一次请求的记录条数
	 * @param count 单位（条）
	 */
	public void setCount(int count) {
		params.put("count", String.valueOf(count));
		try {
			jsonParams.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only the form map.
	 */
	public void setOrder(String order) {
		params.put("order", order);
	}
}
