/*
 * Parses the settings reply into PcOnlineSettings, records each one in ContactManager's
 * conversation map keyed by peer id, and passes the list to the callback. Bad JSON reports error
 * 11 through onError instead of reaching the callback.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the per-peer settings of a settings reply ({"peer":[{"nick":id,"receive":0|1},...]})
 * into ContactManager and gives the caller the list.
 */
public class PeerContactRequest extends WxCallbackHandler {

    /**
     * The session argument is not kept.
     */
    public PeerContactRequest(AccountSession session, IWxCallback callback) {
        super(callback);
    }

    @Override
    public void onResult(String result) {
        try {
            List<PcOnlineSettings> settings = parse(new JSONObject(result));
            if (callback != null) {
                callback.onSuccess(settings);
            }
        } catch (JSONException e) {
            Logger.w("PeerContactRequest", e);
            onError(11, "");
        }
    }

    static List<PcOnlineSettings> parse(JSONObject reply) throws JSONException {
        List<PcOnlineSettings> list = new ArrayList<PcOnlineSettings>();
        JSONArray peers = reply.optJSONArray("peer");
        if (peers != null) {
            for (int i = 0; i < peers.length(); i++) {
                // A peer that is not an object, or that has no "nick", throws and ends the parse.
                // Peers read before it stay in ContactManager.
                JSONObject peer = peers.getJSONObject(i);
                PcOnlineSettings settings = new PcOnlineSettings(peer.getString("nick"),
                        peer.optInt("receive", 1) == 1);
                // A repeated peer id overwrites the map entry, but the list keeps both entries.
                ContactManager.getInstance().getConversationsByKey().put(settings.peerId, settings);
                list.add(settings);
            }
        }
        return list;
    }
}
