/*
 * Drives one cloud request from its parameters to the parsed reply. doRequest asks the subclass
 * for its parameters and path, adds actor, time, key and token, and then either sends the JSON
 * over the channel or posts it to the HTTP server. The HTTP post is either synchronous or
 * asynchronous, with this object as the async callback. Every HTTP reply goes through
 * handleResponse, which reads the return code and passes the result to onResult. On two particular
 * codes it requests a new token; any other failure is reported through onError.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the cloud (roaming) sync requests: signs the task's parameters with the account's cloud
 * token, sends them over the channel (or to the cloud HTTP server when the cloud is not skipped),
 * gets a new token and retries on an expired-token reply, and hands the reply's "result" to the
 * task.
 */
public abstract class CloudSyncTask extends BaseCloudRequest {

    public CloudSyncTask(AccountInfo request, int type, IWxCallback callback) {
        super(request, type, callback);
    }

    /** The task's own parameters. */
    protected abstract RequestParams buildParams();

    /** Path of the task on the cloud HTTP server, below its base URL. */
    protected abstract String getPath();

    /** Handles the "result" object of a successful reply ({} when the reply has none). */
    protected abstract void onResult(JSONObject result, String response) throws JSONException;

    @Override
    protected void doRequest(boolean isSync) {
        RequestParams params = buildParams();
        String actor = getEncodedUserId();
        // Server time arrives in milliseconds and is cut to seconds. The same value goes into the
        // params and into the token, so the two always agree.
        long now = request.getServerTime() / 1000;
        params.setActor(actor);
        params.setNow(now);
        // A failure while reading the key or building the token is only logged. The request is
        // still sent, without whatever the failed step would have set.
        try {
            params.setKey(account.getCloudUniqKey());
            params.generateToken(account.getCloudToken(), now, actor);
        } catch (Exception e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        // On the channel route the params go out as one JSON string, and the method returns before
        // any URL is built.
        if (isSkipCloud()) {
            sendRequest(params.toJsonString());
            return;
        }
        String url = CloudHttpClient.getImCloudUrl() + getPath();
        if (isSync) {
            // The sync path parses the reply on the calling thread. The async path returns at
            // once, and the client later calls onSuccess or onError on this object.
            handleResponse(CloudHttpClient.getInstance().syncPostRequest(url, params.getParams()));
        } else {
            CloudHttpClient.getInstance().asyncPostRequest(url, params.getParams(), this);
        }
    }

    @Override
    public void onSuccess(Object... result) {
        // Only a single String result is accepted. It becomes bytes in the platform default
        // charset before decoding, and anything else is reported as error 11.
        if (result != null && result.length == 1 && result[0] instanceof String) {
            handleResponse(((String) result[0]).getBytes());
        } else {
            onError(11, "");
        }
    }

    protected void handleResponse(byte[] response) {
        String responseStr = decodeResponse(response);
        if (IMChannel.DEBUG) {
            Logger.d(TAG, getClass().getSimpleName() + ":" + responseStr);
        }
        try {
            JSONObject json = new JSONObject(responseStr);
            // The name of the return-code field depends on the same isSkipCloud test as the route.
            // A missing field throws and ends in onError.
            int ret = json.getInt(RetCodeHelper.getRetCodeKey(isSkipCloud()));
            if (ret == 0) {
                JSONObject result = json.optJSONObject("result");
                onResult(result != null ? result : new JSONObject(), responseStr);
                return;
            }
            // The counter is raised before the test, so starting from 0 the first two such replies
            // ask for a token and the third falls through to onError. Asking for the token returns
            // without any error report.
            if ((ret == 51001 || ret == 51003) && ++retryCount < 3) {
                // token expired: get a new one, then send again
                requestToken();
                return;
            }
            Logger.d(TAG, getClass().getSimpleName() + " retcode=" + ret);
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        } catch (RuntimeException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        onError(254, "");
    }

    /**
     * The messages of a reply: each {"uuid", "fromId" (encoded long id), "time" (seconds),
     * "subType", "content"}.
     */
    protected static List<IMsg> parseMessages(JSONArray msgs) throws JSONException {
        // A null array gives an empty list, never null. An entry without a uuid throws and aborts
        // the whole list.
        List<IMsg> messages = new ArrayList<IMsg>();
        if (msgs != null) {
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject msg = msgs.getJSONObject(i);
                MessageItem item = new MessageItem(msg.getLong("uuid"));
                String fromId = msg.optString("fromId");
                // An empty fromId is kept as it is; any other value is passed through
                // Base64Util.fetchDecodeLongUserId before it is set.
                item.a(TextUtils.isEmpty(fromId) ? fromId : Base64Util.fetchDecodeLongUserId(fromId));
                item.setTime(msg.optLong("time"));
                item.setSubType(msg.optInt("subType"));
                item.setContent(msg.optString("content"));
                messages.add(item);
            }
        }
        return messages;
    }
}
