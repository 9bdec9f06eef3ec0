/*
 * Reads seven fields of a JSON response into private fields that the getters expose. Every field
 * is required: a missing or mistyped key throws, and unpackData logs it and returns -1. Fields
 * read before the failure stay set, while later ones keep their prior values.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeCreateResponse implements JsonPacker {

	private long tid;
	private String name;
	private String recommender;
	private int tribeType;
	private String validateCode;
	private String manager;
	private String ackId;

	public TribeCreateResponse() {
	}

	public long getTid() {
		return tid;
	}

	public String getName() {
		return name;
	}

	public String getRecommender() {
		return recommender;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public int getTribeType() {
		return tribeType;
	}

	@Override
	public String packData() {
		return null;
	}

	@Override
	public int unpackData(String data) {
		int result = 0;
		try {
			JSONObject json = new JSONObject(data);
			this.tid = json.getLong("tid");
			this.name = json.getString("name");
			this.recommender = json.getString("recommender");
			// The JSON key is lower-case validatecode, unlike the getter's spelling.
			this.validateCode = json.getString("validatecode");
			this.manager = json.getString("manager");
			this.ackId = json.getString("ackId");
			this.tribeType = json.getInt("tribeType");
		} catch (JSONException e) {
			Logger.e("WxException", e.getMessage(), e);
			result = -1;
		}
		return result;
	}

	public String getAckId() {
		return ackId;
	}

	public String getManager() {
		return manager;
	}
}
