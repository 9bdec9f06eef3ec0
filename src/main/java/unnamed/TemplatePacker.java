/*
 * Parses template message JSON in two forms: unpackData fills the wrapped template message from a
 * content object with header and template parts, and the static parseNotifyPlugin builds a
 * NotifyPlugin from a wrapper whose msgData holds the same parts. Both use parseHeader and the
 * same degrade rule. A strategy object is looked up by the key from IMChannel.f(), falling back to
 * the header's default. A value of 2 discards the result, so unpackData returns 1 and
 * parseNotifyPlugin returns null; any other value is stored as the degree type string. packData
 * hands back the message's existing content rather than building new JSON.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;
import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.channel.service.IImageMsgPacker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplatePacker implements JsonPacker {

    private ITemplatePackerMsg msg;
    /**
     * The first constructor creates an ImageSizeCalculator with IMChannel.c(); the second takes
     * one from the caller.
     */
    private IImageMsgPacker imageMsgPacker;


    public TemplatePacker(ITemplatePackerMsg msg) {
        this.msg = msg;
        if (imageMsgPacker == null) {
            imageMsgPacker = new ImageSizeCalculator(IMChannel.c());
        }
    }

    public TemplatePacker(ITemplatePackerMsg msg, IImageMsgPacker imgMsgPacker) {
        this.msg = msg;
        this.imageMsgPacker = imgMsgPacker;
    }

    /**
     * 用于Notify解析插件
     */
    public static NotifyPlugin parseNotifyPlugin(String content, long msgId) {
        // Returns an empty NotifyPlugin with no fields set when content is null, has no msgData or
        // header, or fails to parse before the header is read; a JSON error after that point is
        // logged and the fields parsed so far are used.
        TemplateHeader header = null;
        int templateid = 0;
        String data = null;
        String userData = null;
        int msgbuss = 0;

        if (content != null) {
            try {
                JSONObject contentObject = new JSONObject(content);

                if (contentObject.has("pipeType")) {
                    msgbuss = contentObject.getInt("pipeType");
                }

                JSONObject msgData = null;
                if (contentObject.has("msgData")) {
                    msgData = contentObject.getJSONObject("msgData");
                }

                if (msgData != null) {
                    if (msgData.has("header")) {
                        JSONObject head = msgData.getJSONObject("header");
                        if (head != null) {
                            header = parseHeader(head);

                        } else {
                            return null;
                        }
                    }
                    // For pipeType 6 the template part is skipped, so the notify type stays 0 and
                    // detail and user data stay null; any other pipeType needs a template with an
                    // id, or the method returns null.
                    if (msgbuss != 6) {
                        if (msgData.has("template")) {
                            JSONObject template = msgData.getJSONObject("template");
                            if (template.has("id")) {
                                templateid = template.getInt("id");
                                if (template.has("data")) {
                                    Object dataobj = template.get("data");
                                    // Only an object-valued data entry is kept, re-serialized; any
                                    // other kind leaves the detail url null.
                                    if (dataobj instanceof JSONObject) {
                                        data = ((JSONObject) dataobj).toString();
                                    }
                                }
                                if (template.has("userData")) {
                                    userData = template.getString("userData");
                                }

                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    }

                }

            } catch (JSONException e) {
                Logger.e("WxException", e.getMessage(), e);
            }
        }
        NotifyPlugin notifyplugin = new NotifyPlugin();
        if (header != null) {
            notifyplugin.setNotifyType(templateid);
            notifyplugin.setTitle(header.title);
            notifyplugin.setImageurl(header.icon);
            notifyplugin.setMsgbody(header.summary);
            notifyplugin.setItemid(header.groupId);
            notifyplugin.setGroupType(header.groupType);
            notifyplugin.setDegreeText(header.degradeText);
            notifyplugin.setExpireTime(header.expireTime);
            notifyplugin.setDetailurl(data);
            notifyplugin.setClickParam(header.action);
            notifyplugin.setData(userData);
            // The click type is fixed at 16 for every plugin built here.
            notifyplugin.setClickType(16);
            notifyplugin.setPluginType(msgbuss);
            notifyplugin.setMsgId(String.valueOf(msgId));
            String strategy = header.strategy;
            int defaultdegrad = header.defaultDegrade;
            try {
                if (strategy != null) {
                    JSONObject obj = new JSONObject(strategy);
                    // Example: with strategy {"K":1}, where K is IMChannel.f() as a string, the
                    // degree type becomes "1"; with {"K":2} the method returns null; with a
                    // strategy lacking K, the header default decides in the same way.
                    String platform = String.valueOf(IMChannel.f());
                    if (obj != null && obj.has(platform)) {
                        int degrade = obj.getInt(platform);
                        if (degrade == 2) {
                            notifyplugin = null;
                        } else {
                            notifyplugin.setDegreeType(String.valueOf(degrade));
                        }
                    } else if ((obj != null && !obj.has(platform)) || obj == null) {
                        if (defaultdegrad == 2) {
                            notifyplugin = null;
                        } else {
                            notifyplugin.setDegreeType(String.valueOf(defaultdegrad));
                        }
                    }
                } else {
                    if (defaultdegrad == 2) {
                        notifyplugin = null;
                    } else {
                        notifyplugin.setDegreeType(String.valueOf(defaultdegrad));
                    }
                }

            } catch (JSONException e) {
                notifyplugin = null;
            }

        }
        return notifyplugin;
    }

    /**
     * Reads each known header key only if present and keeps defaults otherwise; a JSON type error
     * outside the action block makes the whole header null, while a non-array action is logged and
     * leaves action null.
     */
    private static TemplateHeader parseHeader(JSONObject head) {
        TemplateHeader header = new TemplateHeader();
        try {
            if (head.has("title")) {
                header.title = head.getString("title");
            }
            if (head.has("summary")) {
                header.summary = head.getString("summary");
            }
            if (head.has("icon")) {
                header.icon = head.getString("icon");
            }
            if (head.has("groupid")) {
                header.groupId = head.getString("groupid");
            }
            if (head.has("groupType")) {
                header.groupType = head.getInt("groupType");
            }
            if (head.has("degrade")) {
                JSONObject degrade = head.getJSONObject("degrade");
                if (degrade.has("alternative")) {
                    header.degradeText = degrade.getString("alternative");
                }
                if (degrade.has("strategy")) {
                    // strategy keeps the JSON text of the strategy object so it can be reparsed
                    // later by the key from IMChannel.f(); its default entry becomes
                    // defaultDegrade.
                    header.strategy = degrade.getString("strategy");
                    JSONObject obj = degrade.getJSONObject("strategy");
                    if (obj.has("default")) {
                        header.defaultDegrade = obj.getInt("default");
                    }
                }

            }
            if (head.has("expiretime")) {
                header.expireTime = head.getInt("expiretime");
            }
            if (head.has("action")) {
                try {
                    JSONArray actionArray = head.getJSONArray("action");
                    // The action array is wrapped in an object, so [1] becomes {"action":[1]}.
                    header.action = "{\"action\":" + actionArray.toString() + "}";
                } catch (JSONException e) {
                    header.action = null;
                    Logger.e("WxException", e.getMessage(), e);
                }
            }
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
            header = null;
        }
        return header;
    }

    @Override
    public int unpackData(String content) {
        // Returns 0 when a template with an id is present and the header, if any, does not degrade
        // to 2; returns 1 for empty input, a missing template or id, a JSON error, or a discarded
        // message.
        Logger.d("TemplateMsgPacker", content);
        if (!TextUtils.isEmpty(content)) {
            try {

                JSONObject contentJSON = new JSONObject(content);
                TemplateHeader header = null;
                if (contentJSON.has("header")) {
                    JSONObject headJSON = contentJSON.getJSONObject("header");
                    if (headJSON != null) {
                        header = parseHeader(headJSON);

                    } else {
                        return 1;
                    }
                }
                if (contentJSON.has("template")) {
                    JSONObject template = contentJSON.getJSONObject("template");
                    if (template.has("id")) {
                        int tmpid = template.getInt("id");

                        String tmp = null;
                        String data = null;
                        String layout = null;
                        // The layout string is copied out of data, while data itself is kept whole
                        // as tmp, so layout appears in both.
                        if (template.has("data")) {
                            Object dataobj = template.get("data");
                            if (dataobj instanceof JSONObject) {
                                if (((JSONObject) dataobj).has("layout")) {
                                    layout = ((JSONObject) dataobj).getString("layout");
                                }
                                tmp = ((JSONObject) dataobj).toString();
                            }
                        }
                        if (template.has("userData")) {
                            data = template.getString("userData");
                        }

                        // Message fields are written before degrading, so a message the caller
                        // still holds is updated even when it ends up discarded here.
                        msg.setTmpid(tmpid);
                        msg.setTmp(tmp);
                        msg.setData(data);
                        msg.setLayout(layout);
                        // Degrading is applied only when a header exists; without a header the
                        // message is kept and 0 is returned.
                        if (header != null) {
                            msg.setTitle(header.title);
                            msg.setIcon(header.icon);
                            msg.setSummary(header.summary);
                            msg.setGroupid(header.groupId);
                            msg.setGroupType(header.groupType);
                            msg.setDegreeText(header.degradeText);
                            msg.setExpiretime(header.expireTime);
                            msg.setAction(header.action);
                            applyDegrade(header.strategy, header.defaultDegrade);
                            // applyDegrade clears msg on a degrade value of 2, and that is
                            // reported as failure; after that, packData returns an empty string.
                            if (msg == null) {
                                return 1;
                            }
                        }
                        return 0;

                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            } catch (JSONException e) {
                Logger.e("WxException", e.getMessage(), e);
            }
        }

        return 1;
    }

    /**
     * 根据策略更新Msg，其中如果Msg为null，则说明已经降级
     */
    private void applyDegrade(String strategy, int defaultDegrade) {
        // Mirrors the degrade choice in parseNotifyPlugin but acts on the msg field: the key from
        // IMChannel.f() is looked up first, the default is used otherwise, and a strategy that
        // fails to parse also clears msg.
        try {
            if (strategy != null) {
                JSONObject obj = new JSONObject(strategy);
                String platform = String.valueOf(IMChannel.f());
                if (obj != null && obj.has(platform)) {
                    int degrade = obj.getInt(platform);
                    if (degrade == 2) {
                        msg = null;
                    } else {
                        msg.setDegreeType(String.valueOf(degrade));
                    }
                } else if ((obj != null && !obj.has(platform)) || obj == null) {
                    if (defaultDegrade == 2) {
                        msg = null;
                    } else {
                        msg.setDegreeType(String.valueOf(defaultDegrade));
                    }
                }
            } else {
                if (defaultDegrade == 2) {
                    msg = null;
                } else {
                    msg.setDegreeType(String.valueOf(defaultDegrade));
                }
            }

        } catch (JSONException e) {
            msg = null;
        }
    }

    @Override
    public String packData() {
        // Returns the message's own content rather than serializing anything, and an empty string
        // once msg has been cleared.
        return msg == null ? "" : msg.getContent();
    }

}
