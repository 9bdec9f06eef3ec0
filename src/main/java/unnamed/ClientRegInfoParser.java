/*
 * Converts between a JSON object of registration records keyed by id and a map of ClientRegInfo,
 * with one shared static instance serving as a JsonParser. Each top-level value is read as a
 * string and parsed as its own JSON object, while packing writes each record's toString as a
 * string value. Failures are logged, not thrown.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.tcms.client.ClientRegInfo;
import com.alibaba.tcms.parser.JsonParser;
import com.alibaba.tcms.utils.PushLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientRegInfoParser implements JsonParser {

	private static final ClientRegInfoParser INSTANCE = new ClientRegInfoParser();
	
	public static ClientRegInfoParser getInstance() {
		return INSTANCE;
	}
	
	public Map<String, ClientRegInfo> parseRegInfoMap(String jsonString) {
		Map<String, ClientRegInfo> infos = new HashMap<String, ClientRegInfo>();
		try {
			JSONObject object = new JSONObject(jsonString);
			// With no keys, names is null and the loop throws into the catch, returning the empty
			// map; entries added before any failure are kept.
			JSONArray names = object.names();
			for (int i = 0; i < names.length(); i++) {
				String id = names.getString(i);
				String regInfoStr = object.getString(id);
				// Empty values, and records that parseRegInfo rejects, are skipped rather than
				// stored.
				if (!TextUtils.isEmpty(regInfoStr)) {
					ClientRegInfo info = parseRegInfo(regInfoStr);
					if (info != null) {
						infos.put(id, info);
					}
				}
			}
		} catch (Exception e) {
			PushLog.e("ClientRegInfoParser", e);
		}
		return infos;
	}
	
	private ClientRegInfo parseRegInfo(String jsonString) {
		ClientRegInfo info = null;
		try {
			JSONObject object = new JSONObject(jsonString);
			info = new ClientRegInfo();
			// A missing or mistyped disable, clientPriority or regTime sends the record to the
			// catch and makes it null; absent servicePriority and appKey keep their defaults.
			info.disable = object.getBoolean("disable");
			info.clientPriority = object.getInt("clientPriority");
			if (object.has("servicePriority")) {
				info.servicePriority = object.getInt("servicePriority");
			}
			if (object.has("appKey")) {
				info.appKey = object.getString("appKey");
			}
			info.regTime = object.getLong("regTime");
		} catch (Exception e) {
			info = null;
			PushLog.e("ClientRegInfoParser", e);
		}
		return info;
	}

	@Override
	public String packData(Object dataMap) {
		return packRegInfoMap((Map<String, ClientRegInfo>) dataMap);
	}

	@Override
	public Object unPackData(String jsonString) {
		return parseRegInfoMap(jsonString);
	}
	
	public String packRegInfoMap(Map<String, ClientRegInfo> infoMap) {
		JSONObject object = null;
		// A null map packs to null rather than to "{}".
		if (infoMap == null) {
			return null;
		} else {
			object = new JSONObject();
			try {
				// A failing entry, such as a null value, ends the loop, but the entries already
				// written are still returned.
				for (Map.Entry<String, ClientRegInfo> info : infoMap.entrySet()) {
					object.put(info.getKey(), info.getValue().toString());
				}
			} catch (Exception e) {
				PushLog.e("ClientRegInfoParser", e);
			}
			return object.toString();
		}
	}

}
