/*
 * Builds the JSON argument object for a message upload from the sender's account, the receiver id,
 * the message and a tribe flag. Each call replaces the protected args field, so subclasses can add
 * keys to it after calling createArgs.
 */
package unnamed;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.upload.args.ArgCreator;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "args" of a message file upload that every kind of file carries: sender, receiver (encoded
 * ids), message id and kind, and whether it goes to a tribe.
 */
public class BaseArgCreator implements ArgCreator {

    protected JSONObject args;

    @Override
    public JSONObject createArgs(AccountInfo info, String userId, IMsg msg, boolean isTribe) {
        args = new JSONObject();
        try {
            args.put("sender", Base64Util.fetchEcodeLongUserId(info.getEncodedId()));
            args.put("receiver", userId);
            args.put("msgid", String.valueOf(msg.getMsgId()));
            args.put("type", String.valueOf(msg.getSubType()));
            args.put("tribe", isTribe ? "1" : "0");
        } catch (JSONException e) {
            Logger.e(BaseArgCreator.class.getSimpleName(), e.toString());
        }
        return args;
    }
}
