/*
 * Builds the body of a message send. It writes only the JSON object, with the recipient id and an
 * array of messages, and leaves the form map at its base defaults.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageSendParams extends RequestParams {
	
	public void setToId(String toid){
		try {
			jsonParams.put("toid", toid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setMsgs(JSONArray msgs) {
		try {
			jsonParams.put("msgs", msgs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
