/*
 * Packs a JSON update body holding tid plus only the fields that are set: name, bulletin and
 * password when non-empty, and checkmode when not negative. packData returns null on a
 * JSONException.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeUpdateRequest extends BaseRequestPacker {

	private long tid;
	private String name;
	private String bulletin;
	private String password;
	private int checkmode;

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		String content = null;
		try {
			json.put("tid", tid);
			// TextUtils.isEmpty leaves out both null and empty strings.
			if (!TextUtils.isEmpty(name)) {
				json.put("name", name);
			}
			if (!TextUtils.isEmpty(bulletin)) {
				json.put("bulletin", bulletin);
			}
			// checkmode defaults to 0, so it is sent unless setCheckmode was given a negative
			// value; for example, -1 omits it.
			if (checkmode >= 0) {
				json.put("checkmode", checkmode);
			}
			if (!TextUtils.isEmpty(password)) {
				json.put("password", password);
			}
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

	public void setName(String name) {
		this.name = name;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCheckmode(int checkMode) {
		this.checkmode = checkMode;
	}
}
