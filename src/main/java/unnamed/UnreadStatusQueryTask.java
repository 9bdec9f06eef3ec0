/*
 * Cloud sync task that asks which tribe members have read an @ message. The base class runs the
 * request using this subclass's parameters, path and command id. onResult hands the raw reply
 * text, not the parsed object, to the callback.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the cloud which tribe members have and have not read an @ message. The callback gets the
 * reply's JSON.
 */
public class UnreadStatusQueryTask extends CloudSyncTask {

    private final long tribeId;
    private final String senderId;
    private final String uuid;

    public UnreadStatusQueryTask(AccountInfo request, int type, IWxCallback callback, long tribeId,
                                 String senderId, String uuid) {
        super(request, type, callback);
        this.tribeId = tribeId;
        this.senderId = senderId;
        this.uuid = uuid;
    }

    @Override
    protected RequestParams buildParams() {
        TribeUserParams params = new TribeUserParams();
        params.setTribeId(tribeId);
        // The sender id and the message uuid together name the @ message whose read state is being
        // asked for.
        params.setUid(senderId);
        params.setUuid(uuid);
        return params;
    }

    @Override
    protected String getPath() {
        return "imcloud/chat/tribe/atreadlist";
    }

    @Override
    protected int getCommandId() {
        return 8199;
    }

    @Override
    protected void onResult(JSONObject result, String response) throws JSONException {
        if (callback != null) {
            // The callback gets the unparsed response string, so the caller has to parse the read
            // and unread lists itself.
            callback.onSuccess(response);
        }
    }
}
