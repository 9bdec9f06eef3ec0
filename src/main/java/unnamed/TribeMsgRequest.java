/*
 * Collects the fields of an outgoing tribe message through setters and writes them as JSON in
 * packData; nothing is read back, and unpacking returns 0. The tid, msgId, subType, time, content
 * and toall keys are always written. extData and the @ member list are written only when they are
 * set.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Body of a tribe message: the tribe, the message's id, subtype, time, content and extra data,
 * and for @ messages the @ flag with the members (ids, or id and nick maps) named.
 */
public class TribeMsgRequest extends BaseRequestPacker {

    private long tid;
    private long msgId;
    private int subType;
    private long time;
    private String content;
    private String extData;
    private int toAll;
    private List<String> atMembers;
    private List<HashMap<String, String>> atMemberInfos;

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setToAll(int toAll) {
        this.toAll = toAll;
    }

    public void setAtMembers(List<String> atMembers) {
        this.atMembers = atMembers;
    }

    public void setAtMemberInfos(List<HashMap<String, String>> atMemberInfos) {
        this.atMemberInfos = atMemberInfos;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            json.put("tid", tid);
            json.put("msgId", msgId);
            json.put("subType", subType);
            json.put("time", time);
            json.put("content", content);
            // A null extData leaves the key out rather than writing a JSON null.
            if (extData != null) {
                json.put("extData", extData);
            }
            // Always sent, as 0 unless setToAll was called.
            json.put("toall", toAll);
            // The encoded id list and the info maps write the same atMembers key. When both are
            // set, the maps are written second and replace the id list.
            if (atMembers != null) {
                json.put("atMembers", encodeUserIds(atMembers));
            }
            if (atMemberInfos != null) {
                JSONArray infos = new JSONArray();
                for (Map<String, String> info : atMemberInfos) {
                    // Each map becomes one JSON object with the map's string keys and values, for
                    // example one object per member holding an id and a nick.
                    infos.put(new JSONObject(info));
                }
                json.put("atMembers", infos);
            }
            return json.toString();
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        return null;
    }

    @Override
    public int unpackData(String data) {
        return 0;
    }
}
