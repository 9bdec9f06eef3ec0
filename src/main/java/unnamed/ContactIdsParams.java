/*
 * Carries a uid list in one of two shapes: a preformatted string for the form map, or a JSON array
 * for the JSON body.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactIdsParams extends RequestParams{

	/**
	 * Writes only the form map; setUids fills only the JSON side.
	 */
	public void setUidsString(String uids) {
		params.put("uids", uids);
	}

	public void setUids(JSONArray uids) {
		try {
			jsonParams.put("uids", uids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
