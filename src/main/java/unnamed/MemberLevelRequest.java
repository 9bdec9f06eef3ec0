/*
 * Packs tid, one member id encoded by the inherited encodeUserId, and level into a JSON string. A
 * JSONException makes packData return null, and unpackData ignores its input.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberLevelRequest extends BaseRequestPacker {

	private int level;
	/**
	 * This is a boxed Long, so if setTid is never called, JSONObject.put with null removes the key
	 * and tid is left out.
	 */
	private Long tid;
	private String member;

	public MemberLevelRequest() {
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		String content = null;
		try {
			json.put("tid", tid);
			json.put("member", encodeUserId(member));
			json.put("level", level);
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
