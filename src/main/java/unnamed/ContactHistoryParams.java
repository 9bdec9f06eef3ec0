/*
 * Builds the parameters for a contact history query. Each setter writes its value twice: as a
 * string into the form map used for HTTP posts, and as a typed value into the JSON object. Callers
 * set the actor, uid, time window, page size and paging key before the request reads either form.
 */
package unnamed;

import org.json.JSONException;

public class ContactHistoryParams extends RequestParams {
	
	private String actor;

	private String uid;
	
	@Override
	public void setPwd(String password) {
		params.put("pwd", password);
		try {
			jsonParams.put("pwd", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    public void setUid(String uid){
    	this.uid = uid;
    	params.put("uid", uid);
		try {
			jsonParams.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
	public void setActor(String actor) {
    	this.actor = actor;
		params.put("actor", actor);
		try {
			jsonParams.put("actor", actor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The map stores the time as decimal text, while the JSON stores it as a number.
	 */
	public void setBeginTime(long begin_time) {
		params.put("btime", String.valueOf(begin_time));
		try {
			jsonParams.put("btime", begin_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public void setEndTime(long end_time) {
		params.put("etime", String.valueOf(end_time));
		try {
			jsonParams.put("etime", end_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 每一次请求的记录条数
	 * @param count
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
	 * The map key is nextkey but the JSON key is next_key, so a change to either spelling must be
	 * made in both places.
	 */
	public void setNextKey(String nextKey) {
		params.put("nextkey", nextKey);
		try {
			jsonParams.put("next_key", nextKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the paging key from both forms so the next query starts from the beginning. Removing
	 * an absent key changes nothing.
	 */
	public void clearNextKey() {
		params.remove("nextkey");
		jsonParams.remove("next_key");
	}

	/**
	 * Writes only the form map, so JSON requests carry no order.
	 */
	@Deprecated
	public void setOrder(String order) {
		params.put("order", order);
	}

}
