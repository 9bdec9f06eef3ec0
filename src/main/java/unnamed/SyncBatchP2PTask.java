/*
 * Supplies CloudSyncTask's hooks: buildParams packs each peer's start time together with the page
 * size, and onResult groups the reply's messages and nicks by peer before handing them, with the
 * next cursor and the raw reply text, to the callback.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the latest P2P messages of several conversations from the cloud, each from its own time
 * on. The callback gets the next cursor, the messages per peer id, the peers' nicks, and the
 * reply's JSON.
 */
public class SyncBatchP2PTask extends CloudSyncTask {

    private final Map<String, Long> peerTimes;
    private final int count;

    public SyncBatchP2PTask(AccountInfo request, Map<String, Long> peerTimes, int type, int count,
                            IWxCallback callback) {
        super(request, type, callback);
        this.peerTimes = peerTimes;
        this.count = count;
    }

    @Override
    protected RequestParams buildParams() {
        UidCountParams params = new UidCountParams();
        // Each entry pairs a peer id with the time to fetch from; no cloud conversion is applied
        // to these ids here.
        params.setUidCounts(peerTimes);
        params.setCount(count);
        return params;
    }

    @Override
    protected String getPath() {
        return "imcloud/chat/p2p/batch";
    }

    @Override
    protected int getCommandId() {
        return 8201;
    }

    @Override
    protected void onResult(JSONObject result, String response) throws JSONException {
        Map<String, List<IMsg>> messages = new HashMap<String, List<IMsg>>();
        Map<String, String> nicks = new HashMap<String, String>();
        // A reply without "peers" gives two empty maps and still reaches the callback.
        JSONArray peers = result.optJSONArray("peers");
        if (peers != null) {
            for (int i = 0; i < peers.length(); i++) {
                JSONObject peer = peers.getJSONObject(i);
                // Each uid is Base64-decoded and then converted from the cloud form, so both maps
                // are keyed by the converted id; a missing uid throws JSONException out of
                // onResult.
                String peerId = ConversationIdHelper.convertFromCloud(
                        Base64Util.fetchDecodeLongUserId(peer.getString("uid")));
                // A peer listed twice keeps only its last message list, and its last nick
                // likewise.
                messages.put(peerId, parseMessages(peer.optJSONArray("msgs")));
                if (peer.has("nick")) {
                    nicks.put(peerId, peer.getString("nick"));
                }
            }
        }
        if (callback != null) {
            // A missing cursor becomes 0; it is boxed so it arrives as a Long among the varargs.
            callback.onSuccess(Long.valueOf(result.optLong("cursor")), messages, nicks, response);
        }
    }
}
