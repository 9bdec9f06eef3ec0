/*
 * Static helpers over org.json arrays: a stable sort of objects by their doctorTime number,
 * joining one field of each object into a string, and removing an element by index.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayUtils {
	// 按doctorTime排序JSONArray
	public static JSONArray sortByDoctorTime(JSONArray array, final boolean desc) {
		JSONArray result = new JSONArray();
		List<Map<Integer, Long>> list = new ArrayList<Map<Integer, Long>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			long value = json.optLong("doctorTime");
			Map<Integer, Long> map = new HashMap<Integer, Long>();
			map.put(i, value);
			list.add(map);
		}
		Collections.sort(list, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareEntries((Map<Integer, Long>) lhs, (Map<Integer, Long>) rhs);
			}

			public int compareEntries(Map<Integer, Long> lhs, Map<Integer, Long> rhs) {
				long left = (Long) lhs.values().toArray()[0];
				long right = (Long) rhs.values().toArray()[0];
				// Equal times compare as 0, so their original order is kept stable.
				if (left == right)
					return 0;
				// Comparing with < instead of subtracting keeps distant times from overflowing the
				// int result.
				if (desc)// 降序
					return left < right ? 1 : -1;
				return left < right ? -1 : 1;
			}
		});
		for (Map<Integer, Long> map : list) {
			int position = (Integer) map.keySet().toArray()[0];
			try {
				result.put(array.getJSONObject(position));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Appends the separator after every item, the last included: names a and b with "," give
	 * "a,b,"; a null array gives an empty string.
	 */
	public static String joinField(JSONArray array, String field, String seperator) {
		StringBuffer sb = new StringBuffer();
		if(array!=null){
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				String name = item.optString(field);
				sb.append(name).append(seperator);
			}
		}
		return sb.toString();
	}
	public static JSONArray removeAt(JSONArray array, int index) {
		JSONArray result = new JSONArray();
		if(array!=null){
			// JSONArray.remove exists only from API 19, so newer devices remove in place and
			// return the same array, while older ones get a copy without that index.
			if (Build.VERSION.SDK_INT > 18) {
				array.remove(index);
				return array;
			}
			for (int i = 0; i < array.length(); i++) {
				if(i!=index){
					result.put(array.optJSONObject(i));
				}
			}
		}
		return result;
	}
}
