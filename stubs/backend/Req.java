// Stand-in for the app's server, which cannot be had: one request's form fields, the session
// user and the uploaded file, with the readers the handlers use.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class Req {
    public final String api;
    /** Form fields in arrival order; a key sent twice (userId in user/loginVoiceVerify) keeps both. */
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    /** The logged-in user (null on the endpoints that need no session). */
    public JSONObject user;
    /** service/modifyService: the object in its single `json` field. */
    public JSONObject json;
    public byte[] fileBytes;
    public String fileName, fileType;

    public Req(String api) {
        this.api = api;
    }

    public void add(String k, String v) {
        List<String> l = params.get(k);
        if (l == null) params.put(k, l = new ArrayList<>());
        l.add(v);
    }

    public boolean has(String k) {
        return params.containsKey(k) && !params.get(k).isEmpty();
    }

    public String str(String k) {
        return has(k) ? params.get(k).get(0) : null;
    }

    public String str(String k, String def) {
        String v = str(k);
        return v == null ? def : v;
    }

    public List<String> all(String k) {
        return has(k) ? params.get(k) : new ArrayList<String>();
    }

    public static long toLong(String v, long def) {
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public long lng(String k, long def) {
        return toLong(str(k), def);
    }

    public int integer(String k, int def) {
        return (int) toLong(str(k), def);
    }

    /** A required number; missing or bad answers resCode 1001. */
    public long need(String k) {
        long v = toLong(str(k), Long.MIN_VALUE);
        if (v == Long.MIN_VALUE) throw new ApiError(1001, "参数错误: " + k);
        return v;
    }

    /** A required text; missing or blank answers resCode 1001. */
    public String needStr(String k) {
        String v = str(k);
        if (v == null || v.trim().isEmpty()) throw new ApiError(1001, "参数错误: " + k);
        return v;
    }

    /** Indexed keys prefix[0], prefix[1], ... in index order. */
    public List<String> list(String prefix) {
        TreeMap<Integer, String> m = new TreeMap<>();
        for (String k : params.keySet()) {
            if (k.startsWith(prefix + "[") && k.endsWith("]")) {
                int i = (int) toLong(k.substring(prefix.length() + 1, k.length() - 1), -1);
                if (i >= 0) m.put(i, str(k));
            }
        }
        return new ArrayList<>(m.values());
    }

    /** Indexed objects prefix[i].field, as one map per index in index order. */
    public List<Map<String, String>> objects(String prefix) {
        TreeMap<Integer, Map<String, String>> m = new TreeMap<>();
        for (String k : params.keySet()) {
            if (!k.startsWith(prefix + "[")) continue;
            int close = k.indexOf("].", prefix.length());
            if (close < 0) continue;
            int i = (int) toLong(k.substring(prefix.length() + 1, close), -1);
            if (i < 0) continue;
            Map<String, String> o = m.get(i);
            if (o == null) m.put(i, o = new LinkedHashMap<>());
            o.put(k.substring(close + 2), str(k));
        }
        return new ArrayList<>(m.values());
    }

    public long userId() {
        return user == null ? 0 : user.optLong("id");
    }
}
