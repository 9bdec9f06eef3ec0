/*
 * Maps a contact JSON object onto a ProfileContact for both the single-contact packer and the
 * contact-list packer. Each field sits in its own try block, so a missing or mistyped key skips
 * only that field and the remaining fields are still read. Text fields that may hold markup pass
 * through Html.fromHtml and then toString, which drops tags and decodes entities; for example "A
 * &amp; B" becomes "A & B".
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;

import com.alibaba.mobileim.channel.contact.IContactExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContactInfoParser {

    private static final String TAG = ContactInfoParser.class.getSimpleName();

    protected ContactInfoParser() {

    }

	/**
	 * Does nothing when json is null; otherwise contact must be non-null. No JSON exception
	 * escapes, because every read either swallows or logs its own failure.
	 */
	protected void parseContact(final ProfileContact contact, final JSONObject json) {
        String userId = null;
        if (json != null) {
            try {
                // The nick is stored as the lid after conversion to the long user id. If the key
                // is absent, lid stays unset.
                userId = json.getString("user_nick");
                userId = ConversationIdHelper.getLongUserId(userId);
                contact.setLid(userId);
            } catch (JSONException e) {
            }
            try {
                if(json.has("signature")) {
                    String desc = json.getString("signature");
                    Spanned descText = Html.fromHtml(desc);
                    desc = descText.toString();
                    contact.setSelfDesc(desc);
                }
            } catch (JSONException e) {
            }
            String icon = null;
            try {
                // Read without a has check, so a missing avatar throws, the exception is
                // swallowed, and the avatar stays unset.
                icon = json.getString("avatar");
                contact.setAvatarUrl(icon);
            } catch (JSONException e) {
            }
            String name = null;
            try {

                if(json.has("name")) {
                    name = json.getString("name");
                    Spanned nameText = Html.fromHtml(name);
                    name = nameText.toString();
                    contact.setProfileName(name);
                }
            } catch (JSONException e) {
                Logger.w(TAG, e);
            }
            int gender;
            try {
                // Gender maps "男" to 1, "女" to 0 and any other string to -1. When the key is
                // absent, the contact keeps its prior value, which in a new ProfileContact is -2.
                if(json.has("gender")) {
                    String g = json.getString("gender");
                    if ("男".equals(g)) {
                        gender = 1;
                        contact.setGender(gender);
                    } else if ("女".equals(g)) {
                        gender = 0;
                        contact.setGender(gender);

                    } else {
                        gender = -1;
                        contact.setGender(gender);

                    }
                }
            } catch (JSONException e) {
                Logger.w(TAG, e);
            }
            String region = null;
            try {
                if(json.has("region")) {
                    region = json.getString("region");
                    contact.setRegion(region);
                }
            } catch (JSONException e) {
                Logger.w(TAG, e);
            }
            if(json.has("ext")){
                try {
                    JSONArray array = json.getJSONArray("ext");
                    // An empty array leaves contactExt untouched. So does a failure partway
                    // through, because the list is stored only after the whole loop finishes.
                    if(array!= null &&  array.length()>0){
                        List<IContactExt> contact_ext = new ArrayList<IContactExt>();
                        int len=array.length();
                        for(int m=0;m<len;m++){
                            ContactExtItem extItem = new ContactExtItem();
                            // getJSONObject throws for an element that is not an object, and that
                            // aborts the whole ext list.
                            JSONObject jsonExt =array.getJSONObject(m);
                            if (jsonExt.has("display_name")) {
                                String displayName = jsonExt.getString("display_name");
                                Spanned descText = Html.fromHtml(displayName);
                                displayName = descText.toString();
                                extItem.setDisplayName(displayName);
                            }
                            // optInt yields 0 when type or index is absent or not numeric, so
                            // every item gets both values set.
                            int temp = jsonExt.optInt("type");
                            extItem.setType(Integer.valueOf(temp));
                            temp = jsonExt.optInt("index");
                            extItem.setIndex(temp);
                            if (jsonExt.has("display_content")) {
                                String displayContent = jsonExt.getString("display_content");
                                Spanned descText = Html.fromHtml(displayContent);
                                displayContent = descText.toString();
                                extItem.setDisplayContent(displayContent);
                            }
                            if (jsonExt.has("action")) {
                                String action = jsonExt.getString("action");
                                Spanned descText = Html.fromHtml(action);
                                action = descText.toString();
                                extItem.setAction(action);
                            }

                            contact_ext.add(extItem);
                        }
                        contact.setContactExt(contact_ext);
                    }
                } catch (JSONException e) {

                    Logger.e("WxException", e.getMessage(), e);
                }
            }


        }
	}
}
