/*
 * Parses a tribe-info reply string into a new TribeInfoItem and keeps it for getTribeInfoData;
 * packing is not supported and returns null. The field is assigned only after every key has been
 * read, so a failed parse never leaves a half-filled item behind. If the same instance already
 * holds an earlier result, a later failed parse leaves that earlier result in place.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply of a tribe-info request: the tribe's id, name, icon, bulletin, description,
 * member count, check mode and type, and the user's own role, nick and receive settings in it.
 */
public class TribeInfoResponse implements JsonPacker {

    private TribeInfoItem tribeInfoData;

    public TribeInfoItem getTribeInfoData() {
        return tribeInfoData;
    }

    @Override
    public String packData() {
        return null;
    }

    /** 0 when read; -1 (and no data) when the reply is not a tribe-info JSON object. */
    @Override
    public int unpackData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            TribeInfoItem item = new TribeInfoItem();
            // tid is the only required key: getLong throws when it is missing or not numeric,
            // which sends control to the catch and returns -1.
            item.setTid(json.getLong("tid"));
            // The other keys are optional: optString gives an empty string and optInt gives 0 for
            // an absent key, so a minimal reply such as {"tid":5} still parses.
            item.setName(json.optString("name"));
            item.setTribeIcon(json.optString("icon"));
            item.setFormalIconUrl(json.optString("formalIcon"));
            item.setTribeBulletin(json.optString("bulletin"));
            item.setTribeDesc(json.optString("desc"));
            item.setMemberCount(json.optInt("memberCount"));
            item.setCheckMode(json.optInt("checkMode"));
            item.setTribeType(json.optInt("tribeType"));
            item.setRole(json.optString("role"));
            item.setNick(json.optString("nick"));
            // The reply's recvFlag becomes the item's recType, which callers read back through
            // getRecType.
            item.setRecvFlag(json.optInt("recvFlag"));
            item.setAtFlag(json.optInt("atFlag"));
            item.setBulletinLastModified(json.optInt("bulletinLastModified"));
            item.setInfoLastModified(json.optInt("infoLastModified"));
            tribeInfoData = item;
            return 0;
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
            return -1;
        }
    }
}
