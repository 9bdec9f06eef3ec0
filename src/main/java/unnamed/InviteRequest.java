/*
 * Packs tid, tribeType and the invitee list, passed through the inherited encodeUserIds, into a
 * JSON string; a JSONException makes packData return null. unpackData ignores its input and
 * returns 0.
 */
package unnamed;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteRequest extends BaseRequestPacker {

	private int tribeType;
	private long tid;
	private List<String> invitees;

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		String content = null;
		try {
			json.put("tid", tid);
			json.put("tribeType", tribeType);
			json.put("invitees", encodeUserIds(invitees));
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

	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setInvitees(List<String> invitees) {
		this.invitees = invitees;
	}

}
