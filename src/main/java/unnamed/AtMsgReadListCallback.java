/*
 * Wraps the caller's callback. onSuccess parses the first result, decodes every id in the read and
 * unread arrays, writes their counts onto the message and saves it through the conversation, then
 * passes both lists on. Errors and progress pass straight through, and the context argument is not
 * kept.
 */
package unnamed;

import android.content.Context;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cloud's answer to who has and has not read a tribe @ message
 * ({"result":{"read":[ids],"unread":[ids]}}, ids encoded): the message's read and unread counts are
 * updated and stored, and the caller gets the two id lists.
 */
public class AtMsgReadListCallback implements IWxCallback {

    private final TribeConversation conversation;
    private final YWMessage message;
    private final IWxCallback callback;

    public AtMsgReadListCallback(Context context, TribeConversation conversation, YWMessage message,
                                 IWxCallback callback) {
        this.conversation = conversation;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object... result) {
        try {
            // Only result[0] is read. A null first result becomes the text "null", which is not a
            // JSON object, so it ends in the error path.
            JSONObject reply = new JSONObject(String.valueOf(result[0]));
            JSONObject lists = reply.optJSONObject("result");
            // A missing result object or a missing array gives an empty list, so that count
            // becomes 0 rather than an error.
            List<String> read = ids(lists != null ? lists.optJSONArray("read") : null);
            List<String> unread = ids(lists != null ? lists.optJSONArray("unread") : null);
            Message msg = (Message) message;
            msg.setReadCount(read.size());
            msg.setUnreadCount(unread.size());
            // The counts are stored before the callback runs, so a caller that reads the message
            // back sees the new numbers.
            conversation.updateMessageInDb(msg);
            if (callback != null) {
                callback.onSuccess(read, unread);
            }
        } catch (JSONException e) {
            Logger.w("AtMsgReadListCallback", e);
            // Both lists are built before any count is written, so a parse failure leaves the
            // message unchanged and reaches the caller as code 11 with empty info.
            onError(11, "");
        }
    }

    private static List<String> ids(JSONArray array) throws JSONException {
        List<String> ids = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(Base64Util.fetchDecodeLongUserId(array.getString(i)));
            }
        }
        return ids;
    }

    @Override
    public void onError(int code, String info) {
        if (callback != null) {
            callback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}
