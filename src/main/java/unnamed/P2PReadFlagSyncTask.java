/*
 * Builds the cloud request that marks a peer's P2P messages as read, and reports the raw reply.
 * The base class CloudSyncTask drives the call: it asks this subclass for the parameters, path and
 * command id, then hands the reply to onResult.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Tells the cloud that the given P2P messages from the peer (the ledger) have been read. The
 * callback gets the reply's JSON.
 */
public class P2PReadFlagSyncTask extends CloudSyncTask {

    private final List<IMsg> messages;
    private final String ledger;

    public P2PReadFlagSyncTask(AccountInfo request, List<IMsg> messages, int type, String ledger,
                               IWxCallback callback) {
        super(request, type, callback);
        this.messages = messages;
        this.ledger = ledger;
    }

    @Override
    protected RequestParams buildParams() {
        MessageSendParams params = new MessageSendParams();
        // The peer id is converted to its cloud form and then encoded by Base64Util before it is
        // used as the receiver.
        params.setToId(Base64Util.fetchEcodeLongUserId(ConversationIdHelper.convertToCloud(ledger)));
        JSONArray msgs = new JSONArray();
        // A null message list sends an empty id array rather than failing.
        if (messages != null) {
            for (IMsg msg : messages) {
                msgs.put(msg.getMsgId());
            }
        }
        params.setMsgs(msgs);
        return params;
    }

    @Override
    protected String getPath() {
        return "imcloud/chat/p2p/read";
    }

    @Override
    protected int getCommandId() {
        return 8200;
    }

    @Override
    protected void onResult(JSONObject result, String response) throws JSONException {
        if (callback != null) {
            // The callback gets the raw response text, not the parsed result object.
            callback.onSuccess(response);
        }
    }
}
