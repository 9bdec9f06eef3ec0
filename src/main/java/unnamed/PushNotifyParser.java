/*
 * Turns a push message into a NotifyPlugin. The message JSON must hold a "BIZ" object, which
 * parseBizObject reads into a NotifyMessage. It may also hold a "TMP" object, which gets the BIZ
 * bizType added and is stored as text in the plugin's detail url. A plugin is built only when BIZ
 * yields a message; otherwise the result is null.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifyParser {

    private static NotifyMessage parseBizObject(JSONObject bizobj) {
        NotifyMessage nmsg = new NotifyMessage();
        try {
            // tmpId is required, and without it no message is made. A value of the wrong type
            // throws, is logged, and also gives null.
            if (bizobj.has("tmpId")) {
                nmsg.tmpId = bizobj.getInt("tmpId");
            } else {
                return null;
            }
            if (bizobj.has("title")) {
                nmsg.title = bizobj.getString("title");
            }
            if (bizobj.has("summary")) {
                nmsg.summary = bizobj.getString("summary");
            }
            if (bizobj.has("bizType")) {
                nmsg.bizType = bizobj.getString("bizType");
            }
            if (bizobj.has("icon")) {
                nmsg.icon = bizobj.getString("icon");
            }
            if (bizobj.has("bizMode")) {
                nmsg.bizMode = bizobj.getInt("bizMode");
            }
            if (bizobj.has("action")) {
                // The action array is wrapped back into an object, e.g. [1,2] becomes
                // {"action":[1,2]}.
                nmsg.action = "{" + '"' + "action" + '"' + ":"
                        + bizobj.getJSONArray("action").toString() + "}";
            }
            if (bizobj.has("expTime")) {
                nmsg.expTime = bizobj.getInt("expTime");
            }
            if (bizobj.has("itemId")) {
                nmsg.itemId = bizobj.getString("itemId");
            }
            if (bizobj.has("body")) {
                nmsg.body = bizobj.getString("body");
            }

        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
            nmsg = null;
        }
        return nmsg;
    }

    public static NotifyPlugin parseNotifyPlugin(String msgbody) {
        NotifyPlugin plugin = null;
        NotifyMessage message = null;
        String tmpobjstr = null;
        if (msgbody != null) {
            try {
                JSONObject msgobj = new JSONObject(msgbody);
                // getJSONObject throws when BIZ is missing or is not an object, so the catch below
                // leaves message null.
                JSONObject bizobj = msgobj.getJSONObject("BIZ");
                if (bizobj == null) {
                    return plugin;
                }
                message = PushNotifyParser.parseBizObject(bizobj);
                // message is assigned before TMP is read. If TMP is missing, the exception is
                // caught, tmpobjstr stays null, and a plugin is still built from BIZ.
                Object tmpobj = msgobj.get("TMP");
                // A TMP value that is not an object is left out of the plugin.
                if (tmpobj instanceof JSONObject) {
                    JSONObject tmpjo = (JSONObject) tmpobj;
                    if (message != null) {
                        tmpjo.put("bizType", message.bizType);
                    }
                    tmpobjstr = tmpjo.toString();
                }
            } catch (JSONException e) {
                Logger.e("WxException", e.getMessage(), e);
            }
        }
        if (message != null) {
            plugin = new NotifyPlugin();
            plugin.setItemid(message.itemId);
            plugin.setExpireTime(message.expTime);
            plugin.setNotifyType(message.tmpId);
            plugin.setTitle(message.title);
            plugin.setImageurl(message.icon);
            plugin.setMsgbody(message.summary);
            plugin.setDetailurl(tmpobjstr);
            plugin.setClickParam(message.action);
            // The click type is always 16 for these plugins.
            plugin.setClickType(16);
            plugin.setExtraFlag(message.bizMode);
        }
        return plugin;
    }

    /**
     * Adds 4194304 (2^22) to flag, e.g. 5 gives 4194309.
     */
    public static int withFlagBase(int flag) {
        return 4194304 + flag;
    }
}
