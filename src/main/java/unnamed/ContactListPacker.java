/*
 * Turns a contact-list JSON reply into a map from long user id to ProfileContact. It reads the
 * data array and passes each object element to the inherited parseContact. It only unpacks;
 * packData returns null.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.itf.JsonPacker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContactListPacker extends ContactInfoParser implements JsonPacker {
    private final static String TAG = ContactListPacker.class.getSimpleName();

	/**
	 * Never cleared, so repeated unpackData calls on one instance add to the same map. A user id
	 * seen twice keeps the later profile.
	 */
	private Map<String,IProfileContact> contacts = new HashMap<String,IProfileContact>();

	protected ContactListPacker() {

	}

    public Map<String,IProfileContact> getContacts() {
		return this.contacts;
	}

    @Override
    public String packData() {
		return null;
	}

    @Override
    public int unpackData(String str) {
		if (str == null) {
			return -1;
		}
		try {
            Logger.i(TAG,"ContactListPacker result:"+str);
            JSONObject json = new JSONObject(str);
			// A missing or non-array data key fails the whole call with -1, while problems inside
			// single elements only skip those elements.
			JSONArray array = json.getJSONArray("data");
			final int size = array.length();
			for (int i = 0; i < size; ++i) {
                // optJSONObject returns null for a non-object element, which is skipped here.
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    Logger.i(TAG, "ContactListPacker skip non-object entry:" + i);
                    continue;
                }
				try{
					// An element without user_nick is logged and skipped, and the loop goes on
					// with the next one. The same long id is used both as the key and, through
					// parseContact, as the lid.
					String userId = obj.getString("user_nick");
					userId = ConversationIdHelper.getLongUserId(userId);
					ProfileContact profile = new ProfileContact();
					this.parseContact(profile, obj);
					contacts.put(userId, profile);
				}catch(JSONException e){
                    Logger.w(TAG, e);
				}
			}
		} catch (JSONException e) {
            Logger.w(TAG, e);
			Logger.e("WxException", e.getMessage(), e);
			return -1;
		}
		return 0;
	}
}
