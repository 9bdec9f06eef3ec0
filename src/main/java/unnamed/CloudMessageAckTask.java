/*
 * A CloudSyncTask whose parameters are one tribe id and a list of message entries. CloudSyncTask
 * signs and sends them, and calls onResult here only when the reply's return code is zero.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the cloud how many members have read the given tribe @ messages. The callback gets the
 * reply's JSON ({"result":{"msgs":[{"uuid","read",...}]}}).
 */
public class CloudMessageAckTask extends CloudSyncTask {

    private final long tribeId;
    private final List<List<Object>> messages;

    public CloudMessageAckTask(AccountInfo request, int type, IWxCallback callback, long tribeId,
                               List<List<Object>> messages) {
        super(request, type, callback);
        this.tribeId = tribeId;
        this.messages = messages;
    }

    @Override
    protected RequestParams buildParams() {
        // buildParams runs at the start of every doRequest, so each send gets a new params object
        // that carries the same tribe id and list.
        TribeUnreadParams params = new TribeUnreadParams();
        params.setTribeId(tribeId);
        params.setMsgs(messages);
        return params;
    }

    @Override
    protected String getPath() {
        return "imcloud/chat/tribe/atreadcount";
    }

    @Override
    protected int getCommandId() {
        return 8198;
    }

    @Override
    protected void onResult(JSONObject result, String response) throws JSONException {
        // The callback gets the whole response string, not the parsed result object. With no
        // callback, the reply is dropped.
        if (callback != null) {
            callback.onSuccess(response);
        }
    }
}
