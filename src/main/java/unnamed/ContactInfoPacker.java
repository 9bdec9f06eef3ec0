/*
 * Turns a single-contact JSON reply into a ProfileContact. unpackData reads the data object, fills
 * shop-specific fields from its optional ext_sp object, and then lets the inherited parseContact
 * fill the common fields. It only unpacks; packData returns null.
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;

import com.alibaba.mobileim.channel.itf.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

class ContactInfoPacker extends ContactInfoParser implements JsonPacker {

    private static final String TAG = ContactInfoPacker.class.getSimpleName();

    private ProfileContact profile;

	protected ContactInfoPacker() {

	}

    @Override
    public String packData() {
		return null;
	}

    public ProfileContact getProfile() {
		return this.profile;
	}

    @Override
    public int unpackData(String str) {
		if (str == null) {
			return -1;
		}
		try {
            Logger.i(TAG,"ContactInfoPacker result:"+str);
			JSONObject json = new JSONObject(str);
			json = json.getJSONObject("data");
			// getString throws when user_nick is missing, so a reply without it returns -1 before
			// any profile is built.
			ConversationIdHelper.getLongUserId(json.getString("user_nick"));
			// Each call replaces the previous profile. If a later ext_sp read throws, getProfile
			// still returns this partly filled object while the method returns -1, so callers must
			// check the return code.
			profile = new ProfileContact();
			if(json.has("ext_sp")){
				JSONObject json_ext_sp = json.getJSONObject("ext_sp");
				if(json_ext_sp.has("bg_image")){
					profile.setBgImg(json_ext_sp.getString("bg_image"));
				}
				if(json_ext_sp.has("user_identity")){
					profile.setUserIdentity(json_ext_sp.getInt("user_identity"));
				}
				if(json_ext_sp.has("shop_name")){
					String shopName = json_ext_sp.getString("shop_name");
					// Markup is dropped the same way as in parseContact, so the shop name is
					// stored as plain text.
					Spanned shopNameText = Html.fromHtml(shopName);
					shopName = shopNameText.toString();
					profile.setShopName(shopName);
				}
			}
			this.parseContact(profile, json);
		} catch (JSONException e) {
            Logger.w(TAG, e);
			Logger.e("WxException", e.getMessage(), e);
			return -1;
		}
		return 0;
	}
}
