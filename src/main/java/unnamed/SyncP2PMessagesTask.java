/*
 * buildParams sends the peer's encoded cloud id, the time window, the page size, descending order
 * and, if present, the page key; onResult parses the reply's msgs array and passes it with the key
 * for the following page.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of the P2P history with one user from the cloud: messages between the two times,
 * newest first, from the page key on. The callback gets the messages and the next page key.
 */
public class SyncP2PMessagesTask extends CloudSyncTask {

    private final String otherUserId;
    private final long beginTime;
    private final long endTime;
    private final int count;
    private final String nextKey;

    public SyncP2PMessagesTask(AccountInfo request, int type, IWxCallback callback, String otherUserId,
                               long beginTime, long endTime, int count, String nextKey, boolean ignorePwd) {
        super(request, type, callback);
        this.otherUserId = otherUserId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.count = count;
        this.nextKey = nextKey;
    }

    @Override
    protected RequestParams buildParams() {
        ContactHistoryParams params = new ContactHistoryParams();
        // The id is converted to its cloud form before encoding, the reverse of the decoding in
        // SyncBatchP2PTask.
        params.setUid(Base64Util.fetchEcodeLongUserId(ConversationIdHelper.convertToCloud(otherUserId)));
        params.setBeginTime(beginTime);
        params.setEndTime(endTime);
        params.setCount(count);
        // A null or empty nextKey sends no key field at all.
        if (!TextUtils.isEmpty(nextKey)) {
            params.setNextKey(nextKey);
        }
        params.setOrder("desc");
        return params;
    }

    @Override
    protected String getPath() {
        return "imcloud/chat/p2p/history";
    }

    @Override
    protected int getCommandId() {
        return 8193;
    }

    @Override
    protected void onResult(JSONObject result, String response) throws JSONException {
        if (callback != null) {
            // optString gives "" when the reply has no nextKey, so the callback never receives
            // null for it.
            callback.onSuccess(parseMessages(result.optJSONArray("msgs")), result.optString("nextKey"));
        }
    }
}
