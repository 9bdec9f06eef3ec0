/*
 * Packs tid and one user id, encoded by the inherited encodeUserId, into a JSON string, returning
 * null on a JSONException. unpackData ignores its input.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class TransporteeRequest extends BaseRequestPacker {
	private long tid;
	private String transportee;

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		String content = null;
		try {
			json.put("tid", tid);
			json.put("transportee", encodeUserId(transportee));
			content = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	@Override
	public int unpackData(String data) {
		return 0;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setTransportee(String transportee) {
		this.transportee = transportee;
	}
}
