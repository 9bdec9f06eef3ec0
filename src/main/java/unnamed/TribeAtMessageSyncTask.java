/*
 * Supplies the pieces of a cloud request for the @ messages of one tribe. buildParams fills
 * TribeMessageQueryParams with the tribe, the time window, the page size and mode "at", plus the
 * read pointer when one is given. getPath and getCommandId name the endpoint, and onResult passes
 * the parsed messages and the server's next read pointer to the callback. Paging works by feeding
 * the returned pointer into a new task.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of the tribe messages that @ the user from the cloud, between the two times, from
 * the read pointer on. The callback gets the messages and the read pointer of the next page.
 */
public class TribeAtMessageSyncTask extends CloudSyncTask {

    private final long tribeId;
    private final long beginTime;
    private final long endTime;
    private final int count;
    private final String readPointer;

    /**
     * The ignorePwd argument is accepted but not stored or used by this class.
     */
    public TribeAtMessageSyncTask(AccountInfo request, int type, IWxCallback callback, long beginTime,
                                  long endTime, int count, String readPointer, boolean ignorePwd, long tribeId) {
        super(request, type, callback);
        this.tribeId = tribeId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.count = count;
        this.readPointer = readPointer;
    }

    @Override
    protected RequestParams buildParams() {
        TribeMessageQueryParams params = new TribeMessageQueryParams();
        params.setTribeId(tribeId);
        params.setBeginTime(beginTime);
        params.setEndTime(endTime);
        params.setCount(count);
        params.setMode("at");
        // A null readPointer asks for the first page and leaves the key out. Otherwise the pointer
        // goes into both the plain params map and the JSON body, so both encodings carry it.
        if (readPointer != null) {
            params.params.put("readpointer", readPointer);
            try {
                params.jsonParams.put("readpointer", readPointer);
            } catch (JSONException e) {
                Logger.e("WxException", e.getMessage(), e);
            }
        }
        return params;
    }

    @Override
    protected String getPath() {
        return "imcloud/chat/tribe/atmsgs";
    }

    @Override
    protected int getCommandId() {
        return 8196;
    }

    @Override
    protected void onResult(JSONObject result, String response) throws JSONException {
        // Without a callback the response is dropped and not parsed.
        if (callback != null) {
            // optString gives an empty string when readPointer is absent, so the callback never
            // gets null for it. optJSONArray gives null when msgs is absent.
            callback.onSuccess(parseMessages(result.optJSONArray("msgs")), result.optString("readPointer"));
        }
    }
}
