/*
 * buildParams converts each user id to its cloud form and encodes it into the uids array; onResult
 * skips any parsing of profiles and hands the raw reply text to the callback, which must read the
 * profiles itself.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Fetches the OpenIM profiles of the given users from the cloud. The callback gets the reply's JSON.
 */
public class SyncOpenIMProfileTask extends CloudSyncTask {

    private final List<String> userIds;

    public SyncOpenIMProfileTask(AccountInfo request, int type, List<String> userIds, IWxCallback callback) {
        super(request, type, callback);
        this.userIds = userIds;
    }

    @Override
    protected RequestParams buildParams() {
        UserIdsParams params = new UserIdsParams();
        JSONArray uids = new JSONArray();
        // A null list sends an empty uids array rather than failing.
        if (userIds != null) {
            for (String userId : userIds) {
                uids.put(Base64Util.fetchEcodeLongUserId(ConversationIdHelper.convertToCloud(userId)));
            }
        }
        params.setUids(uids);
        return params;
    }

    @Override
    protected String getPath() {
        return "imcloud/profile/openim";
    }

    @Override
    protected int getCommandId() {
        return 4104;
    }

    @Override
    protected void onResult(JSONObject result, String response) throws JSONException {
        if (callback != null) {
            // Only the raw string is passed on; the parsed result object is not used.
            callback.onSuccess(response);
        }
    }
}
