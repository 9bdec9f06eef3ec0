/*
 * Packs a tribe id and an online-only flag into the JSON body of a member-list request; unpacking
 * is a no-op that returns 0.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a tribe-member-list request: the tribe id, and 1 to ask for online members only.
 */
public class TribeMemberRequest extends BaseRequestPacker {

    private long tid;
    /**
     * Sent as given with no range check; left unset it is 0.
     */
    private int onlineOnly;

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setOnlineOnly(int onlineOnly) {
        this.onlineOnly = onlineOnly;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            json.put("tid", tid);
            json.put("onlineOnly", onlineOnly);
            return json.toString();
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        return null;
    }

    @Override
    public int unpackData(String data) {
        return 0;
    }
}
