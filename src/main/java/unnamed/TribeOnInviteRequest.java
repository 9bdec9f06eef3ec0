/*
 * Packs an answer to a tribe invitation into JSON. The inviter id is passed through encodeUserId
 * before it is written, while the nick and reason are written as given. Unpacking is a no-op that
 * returns 0.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of an answer to a tribe invitation: the tribe, the inviter (encoded id) and nick, and the
 * reason given.
 */
public class TribeOnInviteRequest extends BaseRequestPacker {

    private long tid;
    private String inviter;
    private String inviterNick;
    private String reason;

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public void setInviterNick(String inviterNick) {
        this.inviterNick = inviterNick;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            json.put("tid", tid);
            // Only the inviter is encoded. With org.json, putting a null nick or reason removes
            // that key instead of writing null.
            json.put("inviter", encodeUserId(inviter));
            json.put("inviterNick", inviterNick);
            json.put("reason", reason);
            return json.toString();
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        // Reached only after a logged JSONException, so callers get null instead of a body.
        return null;
    }

    @Override
    public int unpackData(String data) {
        return 0;
    }
}
