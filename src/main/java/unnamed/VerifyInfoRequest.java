/*
 * Packs tid, vinfo and checkMode into a JSON string, returning null on a JSONException. unpackData
 * ignores its input.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyInfoRequest extends BaseRequestPacker {
	private long tid;
	private int checkMode;
	/**
	 * Starts empty so the vinfo key is still sent when setVinfo is never called; passing null to
	 * setVinfo drops the key instead.
	 */
	private String vinfo = "";

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setVinfo(String vinfo) {
		this.vinfo = vinfo;
	}

	public void setCheckMode(int checkMode) {
		this.checkMode = checkMode;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		String content = null;
		try {
			json.put("tid", tid);
			json.put("vinfo", this.vinfo);
			json.put("checkMode", this.checkMode);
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
}
