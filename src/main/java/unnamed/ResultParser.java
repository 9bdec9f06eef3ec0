/*
 * Base for JsonParsers that read a result envelope with an integer "code", an optional "data"
 * value handed raw to the subclass's convertData, and an optional string "msg"; packing delegates
 * to the result's toString.
 */
package unnamed;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.parser.JsonParser;
import com.alibaba.tcms.utils.PushLog;

import org.json.JSONObject;

public abstract class ResultParser<T> implements JsonParser {
	
	private static final String TAG = ResultParser.class.getSimpleName();
	
	@Override
	public String packData(Object data) {
		return pack((TCMResult<T>) data);
	}

	@Override
	public Object unPackData(String jsonString) {
		return parse(jsonString);
	}

	protected abstract T convertData(Object jsonObject);
	
	public TCMResult<T> parse(String jsonString) {
		// Stays null if the input is not JSON or lacks "code"; a later failure in convertData or
		// "msg" returns the result filled so far.
		TCMResult<T> result = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int code = jsonObject.getInt("code");
			result = new TCMResult<T>();
			result.setCode(code);
			if (jsonObject.has("data")) {
				Object dataStr = jsonObject.get("data");
				result.setData(convertData(dataStr));
			}
			if (jsonObject.has("msg")) {
				result.setMsg(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			PushLog.e(TAG, e);
		}
		return result;
	}
	
	public String pack(TCMResult<T> tcmResult) {
		return tcmResult.toString();
	}


}
