/*
 * Converts between a flat JSON object of integer values and a String-to-Integer map, with one
 * shared static instance serving as a JsonParser. Errors are logged, never thrown.
 */
package unnamed;

import com.alibaba.tcms.parser.JsonParser;
import com.alibaba.tcms.utils.PushLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntMapParser implements JsonParser {

	public static final String TAG = IntMapParser.class.getSimpleName();
	public static final IntMapParser INSTANCE = new IntMapParser();
	
	public static IntMapParser getInstance() {
		return INSTANCE;
	}
	
	public Map<String, Integer> parseIntMap(String jsonString) {
		Map<String, Integer> dataMap = new HashMap<String, Integer>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// An empty object gives null names, so the loop throws and the empty map is returned;
			// a value getInt cannot read as an int stops the loop, keeping the earlier entries.
			JSONArray names = jsonObject.names();
			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				int value = jsonObject.getInt(name);
				dataMap.put(name, value);
			}
		} catch (Exception e) {
			PushLog.e(TAG, e);
		}
		return dataMap;
	}

	@Override
	public String packData(Object data) {
		return packIntMap((Map<String, Integer>) data);
	}

	@Override
	public Object unPackData(String jsonString) {
		return parseIntMap(jsonString);
	}
	
	public String packIntMap(Map<String, Integer> dataMap) {
		JSONObject jsonObject = new JSONObject();
		// A null map packs to an empty object string, "{}".
		if (dataMap == null) {
			return jsonObject.toString();
		}
		try {
			for (Map.Entry<String, Integer> entry : dataMap.entrySet()) {
				// The empty-string concatenation turns a null key into the text "null".
				jsonObject.put("" + entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			PushLog.e(TAG, e);
		}
		return jsonObject.toString();
	}	
	
	

}
