/*
 * Packs tid and the members list into a JSON string. On a JSONException, packData returns an empty
 * string rather than null, and unpackData does nothing.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembersRequest extends BaseRequestPacker {

	private long tid;
	private List<String> members;

	public MembersRequest() {
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	@Override
	public String packData() {
		String jsonData = "";
		// The map is only a staging step: tid is read back from it, while members is wrapped
		// straight from the field.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("tid", tid);
		data.put("members", members);

		JSONObject json;
		try {
			// the map's entries are put into the JSON object as typed values
			json = new JSONObject();
			json.put("tid", data.get("tid"));
			json.put("members", new JSONArray(members));
			jsonData = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonData;
	}

	@Override
	public int unpackData(String data) {
		return 0;
	}
}
