/*
 * Parses a tribe notify item into a MessageItem that is kept for getMessage. The system message
 * type is fixed at construction and is written to the item whether or not parsing succeeds. The
 * whole item JSON is stored as the content, so later readers can pull any field from it. Packing
 * is not supported and returns null.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a tribe system message (member joined, quit, removed, manager changed, tribe info
 * changed, ...) from a tribe notify item into a MessageItem: the sender, time, id, the item's JSON
 * as content (its msgContent's "uid" names the member the change is about) and the system
 * message type.
 */
public class TribeSysMsg implements JsonPacker {

    private final int msgType;
    private MessageItem message;

    public TribeSysMsg(int msgType) {
        this.msgType = msgType;
    }

    public MessageItem getMessage() {
        return message;
    }

    @Override
    public String packData() {
        return null;
    }

    @Override
    public int unpackData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            long msgId = json.optLong("uuid");
            // An item with no uuid, or a uuid of 0, gets a locally generated id, so every message
            // has a non-zero id.
            if (msgId == 0) {
                msgId = IdGenerator.nextId();
            }
            MessageItem item = new MessageItem(msgId);
            // fromId is required and is decoded to the sender's id; if it is missing, the whole
            // parse fails.
            item.a(Base64Util.fetchDecodeLongUserId(json.getString("fromId")));
            item.setTime(json.optLong("msgSendTime"));
            item.setContent(data);
            // The same constructor value is set as both the subtype and the tribe system message
            // type.
            item.setSubType(msgType);
            item.setTribeSysMsgType(msgType);
            JSONObject msgContent = json.optJSONObject("msgContent");
            if (msgContent != null) {
                item.setChangerId(msgContent.optString("uid"));
            }
            message = item;
            return 0;
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
            // On failure the item still gets a non-null MessageItem carrying only the type, so
            // getMessage is non-null after any unpackData call.
            message = new MessageItem();
            message.setTribeSysMsgType(msgType);
            return -1;
        }
    }
}
