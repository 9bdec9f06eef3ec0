/*
 * Packs an @-message read acknowledgement as JSON: the tribe id under tid, and under msgs an array
 * with one {msgId, sender} object for each message, in list order. The sender is the message's
 * author id. unpackData ignores its input and returns 0.
 */
package unnamed;

import com.alibaba.mobileim.channel.message.IMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Body of a read acknowledgement of tribe @ messages: the tribe and the ids and senders of the
 * messages read.
 */
public class TribeAtAckRequest extends BaseRequestPacker {

    private long tid;
    private List<IMsg> messages;

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setMessages(List<IMsg> messages) {
        this.messages = messages;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            json.put("tid", tid);
            JSONArray array = new JSONArray();
            // When messages is null the request still carries an empty msgs array, so the key is
            // always present.
            if (messages != null) {
                for (IMsg msg : messages) {
                    JSONObject item = new JSONObject();
                    item.put("msgId", msg.getMsgId());
                    item.put("sender", msg.getAuthorId());
                    array.put(item);
                }
            }
            json.put("msgs", array);
            return json.toString();
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        // This is reached only when a put throws, so the caller gets null instead of a partial
        // body.
        return null;
    }

    @Override
    public int unpackData(String data) {
        return 0;
    }
}
