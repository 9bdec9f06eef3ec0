/*
 * Converts a profile card between the message object and a JSON string with the keys userId,
 * showName, avatar and signature. packData reads the four getters, and unpackData calls the
 * matching setters.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes a profile card message (subtype 52: a user's id, display name, avatar and signature)
 * to a JSON string and fills one back from it.
 */
public class ProfileCardPacker implements JsonPacker {

    private final IProfileCardPackerMessage msg;

    public ProfileCardPacker(IProfileCardPackerMessage msg) {
        this.msg = msg;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so missing card fields are left out of the
            // string.
            json.put("userId", msg.getProfileCardUserId());
            json.put("showName", msg.getProfileCardShowName());
            json.put("avatar", msg.getProfileCardAvatarUrl());
            json.put("signature", msg.getProfileCardSignature());
            return json.toString();
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        // null, not an empty string, signals that packing failed.
        return null;
    }

    /** 0 when the card was read into the message, -1 when the data is not a card. */
    @Override
    public int unpackData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // userId is required and read first, so a card without it changes nothing in the
            // message. The other fields become "" when absent.
            msg.setProfileCardUserId(json.getString("userId"));
            msg.setProfileCardShowName(json.optString("showName"));
            msg.setProfileCardAvatarUrl(json.optString("avatar"));
            msg.setProfileCardSignature(json.optString("signature"));
            return 0;
        } catch (JSONException e) {
            Logger.w("ProfileCardPacker", e);
            return -1;
        }
    }
}
