/*
 * Turns a notification string into a NotifyPlugin. The outer JSON carries its payload under "biz"
 * as a string that holds a second JSON document. parseNotifyPlugin pulls that string out,
 * parseNotifyBody reads it into a NotifyBody, and the body's fields are copied onto a new plugin.
 * Any JSON failure, a missing "biz" key or an empty payload gives a null result.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class BizNotifyParser {

    public static NotifyPlugin parseNotifyPlugin(String biz) {
        NotifyPlugin plugin = null;
        try {
            JSONObject notifyObj = new JSONObject(biz);
            // bizjson stays null when "biz" is absent; parseNotifyBody then returns null, so no
            // plugin is built.
            String bizjson = null;
            if (notifyObj.has("biz")) {
                bizjson = notifyObj.getString("biz");
            }
            NotifyBody body = parseNotifyBody(bizjson);
            if (body != null) {
                plugin = new NotifyPlugin();
                plugin.setData(body.getData());
                plugin.setExtraFlag(body.getType());
                plugin.setMsgbody(body.getSummary());
                plugin.setAppId(body.getFromAppId());
                // The target app id is stored as the plugin's bind pid.
                plugin.setBindPid(body.getToAppId());
                // The int flag becomes its decimal text, e.g. 3 gives "3".
                plugin.setSyncFlag(body.getFlag() + "");
            }
        } catch (JSONException e) {
        }
        return plugin;
    }

    // 解析失败时返回null
    private static NotifyBody parseNotifyBody(String bizjson) {
        NotifyBody body = null;
        // TextUtils.isEmpty covers both null and "", and either returns null.
        if (!TextUtils.isEmpty(bizjson)) {
            NotifyBody parsed = new NotifyBody();
            try {
                JSONObject bizObj = new JSONObject(bizjson);
                // Absent keys leave the NotifyBody default of 0 or null. A key whose value getInt
                // or getString cannot convert throws, and the whole body is discarded.
                if (bizObj.has("summary")) {
                    parsed.setSummary(bizObj.getString("summary"));
                }
                if (bizObj.has("type")) {
                    parsed.setType(bizObj.getInt("type"));
                }
                if (bizObj.has("data")) {
                    parsed.setData(bizObj.getString("data"));
                }
                if (bizObj.has("fromappid")) {
                    parsed.setFromAppId(bizObj.getInt("fromappid"));
                }
                if (bizObj.has("toappid")) {
                    parsed.setToAppId(bizObj.getInt("toappid"));
                }
                if (bizObj.has("flag")) {
                    parsed.setFlag(bizObj.getInt("flag"));
                }
                // body is assigned only after every key was read, so a failure part-way returns
                // null rather than a half-filled body.
                body = parsed;
            } catch (JSONException e) {
            }
        }
        return body;
    }
}
