// Stands in for the IM library's CloudChatSyncUtil (outside code that can't be had): helpers of the
// cloud (roaming) message sync.
package com.alibaba.mobileim.channel.cloud.message;

import android.net.Uri;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudChatSyncUtil {

    /** Maps the cloud's protocol type of a message to the channel's. */
    public interface ProcotolTypeParser {
        int parseProcotolType(int protocolType);
    }

    private static volatile ProcotolTypeParser parser;
    private static volatile String cdnImageUrlRegex;
    private static volatile String tribeImageUrlRegex;
    private static volatile String webImageUrlRegex;

    public static void a(ProcotolTypeParser typeParser) {
        parser = typeParser;
    }

    public static void initImageUrlRegex(String cdnRegex, String tribeRegex, String webRegex) {
        cdnImageUrlRegex = cdnRegex;
        tribeImageUrlRegex = tribeRegex;
        webImageUrlRegex = webRegex;
    }

    /** The query parameters of a URL. */
    public static Map<String, String> a(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * The messages of one cloud contact entry ("msgs": [{"uuid","time","fromId","type","content"}]),
     * oldest first.
     */
    public static List<MessageItem> d(JSONObject contact, String actor, String uid) {
        List<MessageItem> messages = new ArrayList<MessageItem>();
        JSONArray array = contact.optJSONArray("msgs");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            MessageItem item = new MessageItem(json.optLong("uuid"));
            item.setTime(json.optLong("time"));
            item.a(Base64Util.fetchDecodeLongUserId(json.optString("fromId", uid)));
            int type = json.optInt("type");
            item.setSubType(parser == null ? type : parser.parseProcotolType(type));
            item.setContent(json.optString("content"));
            messages.add(item);
        }
        return messages;
    }
}
