/*
 * Builds the JSON request for creating a tribe and reads back the reply. Setters fill the fields,
 * and then packData serializes type, name, bulletin and members. unpackData takes the new tid, the
 * tribe name and, when sent, the bulletin from the reply, and getTid and getTribeName expose them
 * afterwards.
 */
package unnamed;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTribePacker extends BaseRequestPacker {
    private int tribeType;// 群类型
    private String name;// 群名
    private String bulletin;// 群公告
    private List<String> members;
    private int status;
    private long tid;
    private String tribeName;

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTribeName() {
        return tribeName;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public void setTribeType(int tribeType) {
        this.tribeType = tribeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTid() {
        return tid;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        // Returns "" rather than null when a put fails.
        String result = "";
        try {
            json.put("tribeType", tribeType);
            json.put("name", name);
            json.put("bulletin", this.bulletin);
            // members is converted with listToJson before it is stored.
            json.put("members", listToJson(members));
            result = json.toString();
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        return result;
    }

    @Override
    public int unpackData(String data) {
        try {
            Logger.i("CreateTribePacker", "CreateTribePacker unpackData =" + data);
            JSONObject json = new JSONObject(data);
            // optLong yields 0 and optString yields "" when the key is absent.
            tid = json.optLong("tid");
            tribeName = json.optString("tribeName");
            // bulletin is overwritten only when the reply carries it, so otherwise the value set
            // for the request stays.
            if (json.has("bulletin")) {
                bulletin = json.optString("bulletin");
            }
            // A zero tid, including one missing from the reply, counts as failure and returns -1,
            // as do parse errors; 0 means success.
            if (tid == 0) {
                return -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

}
