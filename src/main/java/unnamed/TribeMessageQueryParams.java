/*
 * Parameters for a tribe message query. Some values go to both forms; order, autoflag, mode, the
 * pwd override and the optype name go only to the form map; setTribeOpType writes only the JSON
 * optype.
 */
package unnamed;

import org.json.JSONException;

public class TribeMessageQueryParams extends RequestParams{
	
	public TribeMessageQueryParams(){
		try {
			jsonParams.put("out", "mobile");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Form map only; a pwd from encryptPassword never reaches the JSON object.
	 */
	@Override
	public void setPwd(String password) {
		params.put("pwd", password);
	}

	public void setTribeId(long tribeId) {
		params.put("tribeid", String.valueOf(tribeId));
		try {
			jsonParams.put("tribeid", tribeId+"");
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

	public void setOrder(String order) {
		params.put("order", order);
	}

	public void setAutoFlag(String autoFlag){
		params.put("autoflag", autoFlag);
	}
	
	public void setMode(String mode){
		params.put("mode", mode);
	}
	
	/**
	 * Writes the string optype to the form map only.
	 */
	@Deprecated
	public void setTribeOpTypeName(String opType) {
		params.put("optype", opType);
	}
	
	/**
	 * Replaces the JSON default of 0 set by the base constructor.
	 */
	public void setTribeOpType(int opType) {
		try {
			jsonParams.put("optype", opType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
