/*
 * Cloud sync task for one page of a tribe's message history. The base class runs the call and asks
 * this subclass for its parameters, path and command id, then passes the parsed reply to onResult.
 * All query values are final constructor fields, so each task describes exactly one page request.
 * To page further, a new task is built with the next key that the callback received.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of a tribe's history from the cloud: messages between the two times, newest
 * first, from the page key on. The callback gets the messages and the next page key.
 */
public class TribeMessageSyncTask extends CloudSyncTask {

    private final long tribeId;
    private final long beginTime;
    private final long endTime;
    private final int count;
    private final String nextKey;

    public TribeMessageSyncTask(AccountInfo request, int type, IWxCallback callback, long tribeId,
                                long beginTime, long endTime, int count, String nextKey, boolean ignorePwd) {
        super(request, type, callback);
        this.tribeId = tribeId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.count = count;
        this.nextKey = nextKey;
    }

    @Override
    protected RequestParams buildParams() {
        TribeHistoryParams params = new TribeHistoryParams();
        params.setTribeId(tribeId);
        params.setBeginTime(beginTime);
        params.setEndTime(endTime);
        params.setCount(count);
        // An empty or null nextKey is left out of the parameters entirely, so a first request can
        // pass null.
        if (!TextUtils.isEmpty(nextKey)) {
            params.setNextKey(nextKey);
        }
        // The order is always descending, so each page runs from newer to older messages.
        params.setOrder("desc");
        return params;
    }

    @Override
    protected String getPath() {
        return "imcloud/chat/tribe/history";
    }

    @Override
    protected int getCommandId() {
        return 8202;
    }

    @Override
    protected void onResult(JSONObject result, String response) throws JSONException {
        if (callback != null) {
            // onSuccess gets the parsed messages and the next key. optString gives an empty string
            // when the reply has no nextKey, and buildParams treats that as absent if it is passed
            // back.
            callback.onSuccess(parseMessages(result.optJSONArray("msgs")), result.optString("nextKey"));
        }
    }
}
