/*
 * Supplies the hooks of CloudSyncTask for an @-context query. buildParams packs the tribe, time, @
 * user, uuid, count and direction into a TribeMemberQueryParams; getPath and getCommandId name the
 * endpoint and the command. onResult turns the reply's msgs array into messages for the callback.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the tribe messages around an @ message from the cloud: count messages before (direction
 * 1) or after it. The callback gets the messages.
 */
public class CloudAtContextSyncTask extends CloudSyncTask {

    private final long tribeId;
    private final long time;
    private final String atUserId;
    private final long uuid;
    private final int count;
    private final int direction;

    public CloudAtContextSyncTask(AccountInfo request, int type, IWxCallback callback, long time,
                                  String atUserId, long uuid, int count, int direction, boolean ignorePwd, long tribeId) {
        super(request, type, callback);
        this.tribeId = tribeId;
        this.time = time;
        this.atUserId = atUserId;
        this.uuid = uuid;
        this.count = count;
        this.direction = direction;
    }

    @Override
    protected RequestParams buildParams() {
        TribeMemberQueryParams params = new TribeMemberQueryParams();
        params.setTribeId(tribeId);
        params.setTime(time);
        params.setUid(atUserId);
        params.setUuid(uuid);
        params.setCount(count);
        // The direction goes into the range flag of the query.
        params.setRangeFlag(direction);
        return params;
    }

    @Override
    protected String getPath() {
        return "imcloud/chat/tribe/atcontext";
    }

    @Override
    protected int getCommandId() {
        return 8197;
    }

    @Override
    protected void onResult(JSONObject result, String response) throws JSONException {
        // With no callback the reply is dropped. optJSONArray returns null rather than throwing
        // when msgs is absent, so parseMessages then receives null.
        if (callback != null) {
            callback.onSuccess(parseMessages(result.optJSONArray("msgs")));
        }
    }
}
