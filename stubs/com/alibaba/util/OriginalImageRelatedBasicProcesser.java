// Stands in for the IM library's OriginalImageRelatedBasicProcesser (outside code that can't be
// had): an image sent at full size carries "original":"1" in its extra info and its ext data, and
// the upload says so.
package com.alibaba.util;

import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OriginalImageRelatedBasicProcesser {

    private static boolean isOriginal(Object msg) {
        if (!(msg instanceof IMsg)) {
            return false;
        }
        Map<String, String> info = ((IMsg) msg).getMsgExInfo();
        return info != null && "1".equals(info.get("original"));
    }

    public static void generateExtDataToTagOriginalPicMessage(IMsg msg, JSONObject extData) throws JSONException {
        if (isOriginal(msg)) {
            extData.put("original", "1");
        }
    }

    /** Marks the item as an original image when its ext data says so; returns whether it did. */
    public static boolean isReworkedOriginalPicMessageByExtData(MessageItem item, boolean fromCloud, JSONObject extData) {
        if (!"1".equals(extData.optString("original"))) {
            return false;
        }
        Map<String, String> info = item.getMsgExInfo() == null ? new HashMap<String, String>()
                : new HashMap<String, String>(item.getMsgExInfo());
        info.put("original", "1");
        item.a(info);
        return true;
    }

    /** An image item without a preview shows its content. */
    public static void reworkImageMessageItem(MessageItem item, String content, boolean fromCloud) {
        if (item.getImagePreUrl() == null || item.getImagePreUrl().length() == 0) {
            item.setPreviewUrl(content);
        }
    }

    public static String reworkImageThumnailUrl(String content) {
        return content;
    }

    /** The image server scales nothing, so the thumbnail is the image's own URL. */
    public static String generateNewSizeThumnailImageUrl(String url, int width, int height) {
        return url;
    }

    public static void uploadFileAddParamIfIsOriginalImage(IImageMsg msg, Map<String, String> params) {
        if (isOriginal(msg)) {
            params.put("original", "1");
        }
    }

    /** true for a link to an image that was sent at full size. */
    public static boolean isURLAndMeansWantToShowOriginal(String url) {
        return url != null && url.startsWith("http") && url.contains("original=1");
    }

    /** Nothing to carry over: a message keeps the resolution it was sent with. */
    public static void reworkImageMessageBySendImageResolutionType(Object sentMsg, Object message) {
    }
}
