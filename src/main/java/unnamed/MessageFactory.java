/*
 * Creates Message objects for sending, each with a fresh id from IdGenerator.nextId(), a subtype
 * and content. Plain text gets subtype 0. The pending form also copies author, conversation and
 * time. The action form wraps its fields in a JSON envelope with subtype 67. The error form parses
 * the server's JSON proposal. None of these methods send anything; callers send the returned
 * messages.
 */
package unnamed;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the outgoing messages the chat screen sends on its own: typed text, a pending message
 * handed over by the host app, an auto-reply action, and a replacement the server proposes.
 */
public class MessageFactory {

    /** Subtype of an auto-reply action message. */
    private static final int SUBTYPE_AUTO_REPLY = 67;

    /**
     * Only id, subtype 0 and content are set, and author, conversation and time stay at Message's
     * defaults.
     */
    public static YWMessage createTextMessage(String text) {
        Message message = new Message();
        message.setMsgId(IdGenerator.nextId());
        message.setSubType(0);
        message.setContent(text);
        return message;
    }

    /**
     * A message from the login user in the conversation, with the given content and subtype, at
     * the given server time in seconds.
     */
    public static Message createPendingMessage(String content, String longLoginId,
                                                 String conversationId, int subType, long time) {
        Message message = new Message();
        message.setMsgId(IdGenerator.nextId());
        message.setAuthorId(longLoginId);
        message.setConversationId(conversationId);
        message.setSubType(subType);
        message.setContent(content);
        // The time is stored exactly as passed, with no unit conversion.
        message.setTime(time);
        return message;
    }

    /**
     * An auto-reply action: content is {"serviceType":..,"data":{..},"fromId":..,"toId":..}, as
     * MessageSendPresenter.sendAutoReplyRsp reads it.
     */
    public static YWMessage createActionMessage(String serviceType, JSONObject data, String fromId,
                                                String toId) {
        JSONObject content = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null data, fromId or toId is
        // simply absent from the content.
        try {
            content.put("serviceType", serviceType);
            content.put("data", data);
            content.put("fromId", fromId);
            content.put("toId", toId);
        } catch (JSONException e) {
            // A put failure is only logged, and the message is still built from the keys already
            // added.
            Logger.e("WxException", e.getMessage(), e);
        }
        Message message = new Message();
        message.setMsgId(IdGenerator.nextId());
        message.setSubType(SUBTYPE_AUTO_REPLY);
        message.setContent(content.toString());
        return message;
    }

    /**
     * The message a send error proposes instead ({"subType":..,"content":..}); null when the error
     * info proposes none.
     */
    public static YWMessage createFromErrorInfo(String info) {
        try {
            // Info that is not a JSON object throws JSONException and gives null.
            JSONObject json = new JSONObject(info);
            if (!json.has("content")) {
                return null;
            }
            Message message = new Message();
            message.setMsgId(IdGenerator.nextId());
            // optInt gives 0 when "subType" is missing or cannot be read as a number, which is the
            // plain text subtype.
            message.setSubType(json.optInt("subType"));
            // has() already passed, so getString finds the key here.
            message.setContent(json.getString("content"));
            return message;
        } catch (JSONException e) {
            return null;
        }
    }
}
