// Stand-in for the app's server, which cannot be had: in-memory data seeded from seed.json,
// plus the shared helpers (lookups, views of rows as the screens read them, paging, sessions).
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendState {
    public static final int SESSION_LOST = 4010;
    public static final int PAGE_SIZE = 10;

    /** Every table of the seed (users, clinics, orders, ...), rows as JSON objects. */
    public final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    /** The seed's "config" object: version info, third-party keys, base info, work tiles. */
    public JSONObject config = new JSONObject();
    /** sessionkey -> user id. */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Uploaded files: id -> bytes, with their content types. */
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> fileTypes = new HashMap<>();
    public final String aesKey;
    public final String baseUrl;
    private final Map<String, Long> counters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public BackendState(String seedJson, String aesKey, String baseUrl) {
        this.aesKey = aesKey;
        this.baseUrl = baseUrl;
        try {
            JSONObject seed = (JSONObject) resolve(new JSONObject(seedJson));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String name = it.next();
                if (name.equals("config")) {
                    config = seed.getJSONObject(name);
                } else if (seed.opt(name) instanceof JSONArray) {
                    JSONArray rows = seed.getJSONArray(name);
                    for (int i = 0; i < rows.length(); i++) table(name).add(rows.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad seed: " + e, e);
        }
    }

    public static BackendState fromFile(String path, String aesKey, String baseUrl) throws java.io.IOException {
        return new BackendState(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), aesKey, baseUrl);
    }

    // ---- seed values: "{base}" becomes the server's base URL, "@-3d10h30m" a time relative to today's start

    private static final Pattern TIME = Pattern.compile("@(-?\\d+)d(?:(\\d+)h)?(?:(\\d+)m)?");

    private Object resolve(Object v) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v, r = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                r.put(k, resolve(o.get(k)));
            }
            return r;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, r = new JSONArray();
            for (int i = 0; i < a.length(); i++) r.put(resolve(a.get(i)));
            return r;
        }
        if (v instanceof String) {
            String s = (String) v;
            Matcher m = TIME.matcher(s);
            if (m.matches()) {
                long t = addDays(dayStart(now()), Integer.parseInt(m.group(1)));
                if (m.group(2) != null) t += Long.parseLong(m.group(2)) * 3600000L;
                if (m.group(3) != null) t += Long.parseLong(m.group(3)) * 60000L;
                return t;
            }
            return s.replace("{base}", baseUrl);
        }
        return v;
    }

    // ---- tables

    public List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    public JSONObject find(String table, long id) {
        if (id <= 0) return null;
        for (JSONObject o : table(table)) if (o.optLong("id") == id) return o;
        return null;
    }

    /** Like find, but a missing row answers resCode 1004. */
    public JSONObject get(String table, long id) {
        JSONObject o = find(table, id);
        if (o == null) throw new ApiError(1004, "数据不存在或已删除");
        return o;
    }

    public List<JSONObject> where(String table, Predicate<JSONObject> p) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : table(table)) if (p.test(o)) r.add(o);
        return r;
    }

    public JSONObject first(String table, Predicate<JSONObject> p) {
        for (JSONObject o : table(table)) if (p.test(o)) return o;
        return null;
    }

    public long nextId(String counter) {
        Long n = counters.get(counter);
        if (n == null) {
            n = 0L;
            for (JSONObject o : table(counter)) n = Math.max(n, o.optLong("id"));
        }
        counters.put(counter, n + 1);
        return n + 1;
    }

    public JSONObject insert(String table, JSONObject row) {
        put(row, "id", nextId(table));
        table(table).add(row);
        return row;
    }

    public boolean remove(String table, long id) {
        return table(table).removeIf(o -> o.optLong("id") == id);
    }

    // ---- small JSON helpers (Android's org.json throws checked exceptions from put)

    public static JSONObject put(JSONObject o, String k, Object v) {
        try {
            if (v == null) o.remove(k);
            else o.put(k, v);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** A new object with the given keys of src (the keys src has). */
    public static JSONObject copy(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        if (src == null) return o;
        for (String k : keys) if (src.has(k)) put(o, k, src.opt(k));
        return o;
    }

    public static JSONObject copyAll(JSONObject src) {
        try {
            return new JSONObject(src.toString());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONArray arr(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.put(o);
        return a;
    }

    public static <T> JSONArray map(List<T> list, Function<T, JSONObject> f) {
        JSONArray a = new JSONArray();
        for (T o : list) a.put(f.apply(o));
        return a;
    }

    public static List<JSONObject> list(JSONArray a) {
        List<JSONObject> r = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) r.add(a.optJSONObject(i));
        return r;
    }

    public static boolean contains(JSONArray a, long v) {
        if (a != null) for (int i = 0; i < a.length(); i++) if (a.optLong(i) == v) return true;
        return false;
    }

    public static JSONArray without(JSONArray a, long v) {
        JSONArray r = new JSONArray();
        if (a != null) for (int i = 0; i < a.length(); i++) if (a.optLong(i) != v) r.put(a.optLong(i));
        return r;
    }

    public static void sortBy(List<JSONObject> list, String field, boolean desc) {
        Comparator<JSONObject> c = Comparator.comparingLong((JSONObject o) -> o.optLong(field)).thenComparingLong(o -> o.optLong("id"));
        Collections.sort(list, desc ? c.reversed() : c);
    }

    /**
     * Pages a list by pgPageNum (1-based, PAGE_SIZE rows); without pgPageNum the whole list is one
     * page. When the request also names the last row it holds (maxId, sent with the order lists'
     * time cursors) and that row is in the list, the page starts right after it.
     */
    public static JSONObject page(List<JSONObject> all, Req r, Function<JSONObject, JSONObject> view) {
        if (!r.has("pgPageNum")) return obj("pgResultList", map(all, view), "pgPageNum", 1, "pgTotalPageNum", 1, "pgTotalCount", all.size());
        int pageNum = Math.max(1, r.integer("pgPageNum", 1));
        int start = (pageNum - 1) * PAGE_SIZE, held = 0;
        long maxId = r.lng("maxId", -1);
        for (int i = 0; maxId > 0 && i < all.size(); i++) {
            if (all.get(i).optLong("id") == maxId) {
                start = i + 1;
                held = pageNum - 1;
                break;
            }
        }
        start = Math.min(start, all.size());
        int total = held > 0 ? held + (all.size() - start + PAGE_SIZE - 1) / PAGE_SIZE : (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        List<JSONObject> rows = all.subList(start, Math.min(start + PAGE_SIZE, all.size()));
        return obj("pgResultList", map(rows, view), "pgPageNum", pageNum, "pgTotalPageNum", Math.max(total, 1), "pgTotalCount", all.size());
    }

    // ---- time

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long addDays(long t, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    public static long monthStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(t));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    public static long addMonths(long t, int n) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.add(Calendar.MONTH, n);
        return c.getTimeInMillis();
    }

    /** Monday 00:00 of the week holding t. */
    public static long weekStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(t));
        int dow = c.get(Calendar.DAY_OF_WEEK); // Sunday = 1
        c.add(Calendar.DAY_OF_MONTH, -((dow + 5) % 7));
        return c.getTimeInMillis();
    }

    public static String day(long t) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(t));
    }

    public static int age(long birthday) {
        if (birthday <= 0) return 0;
        Calendar b = Calendar.getInstance(), n = Calendar.getInstance();
        b.setTimeInMillis(birthday);
        n.setTimeInMillis(now());
        int a = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) a--;
        return Math.max(a, 0);
    }

    // ---- sessions, passwords, codes

    public String newKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    public String openSession(JSONObject user) {
        String key = newKey();
        sessions.put(key, user.optInt("id"));
        return key;
    }

    /** The user behind a sessionkey, or null. */
    public JSONObject sessionUser(String key) {
        Integer id = key == null ? null : sessions.get(key);
        return id == null ? null : find("users", id);
    }

    public JSONObject userByMobile(String mobile) {
        return first("users", u -> u.optString("mobile").equals(mobile));
    }

    /** AES/ECB/PKCS5Padding, key = UTF-8 bytes of the key text, Base64 without line breaks. */
    public static String encryptAes(String plain, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The password inside passwordAes, or null when it does not decrypt with this server's key. */
    public String decryptAes(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            // a '+' sent unencoded arrives as a space
            byte[] raw = Base64.getMimeDecoder().decode(text.replace(' ', '+'));
            return new String(c.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores a new six-digit code for the user and returns its row {id, userId, mobile, code, used}. */
    public JSONObject newValidCode(JSONObject user, int smsValidType) {
        String code = String.format("%06d", random.nextInt(1000000));
        return insert("validCodes", obj("userId", user.optInt("id"), "mobile", user.optString("mobile"), "code", code,
                "smsValidType", smsValidType, "used", 0, "createTime", now()));
    }

    /** The code a validCodeId stands for (what the user would read in the SMS), for tests. */
    public String validCode(long id) {
        JSONObject c = find("validCodes", id);
        return c == null ? null : c.optString("code");
    }

    // ---- views: rows as the screens read them

    public JSONObject userView(long id) {
        JSONObject u = find("users", id);
        if (u == null) return null;
        JSONObject v = copy(u, "id", "name", "nickName", "logoLink", "gender", "birthday", "mobile", "doctorFlag", "status",
                "jobTitle", "departmentName", "hospitalId", "hospitalName", "tagList");
        put(v, "age", age(u.optLong("birthday")));
        JSONObject clinic = first("clinics", c -> c.optLong("creator") == id);
        if (clinic == null) {
            JSONObject cd = first("clinicDoctors", d -> d.optLong("doctorId") == id);
            if (cd != null) clinic = find("clinics", cd.optLong("clinicId"));
        }
        if (clinic != null) {
            put(v, "clinicName", clinic.optString("name"));
            put(v, "myClinic", copy(clinic, "id", "name", "creator"));
            put(v, "clinic", copy(clinic, "id", "name"));
        }
        return v;
    }

    public JSONObject clinicView(JSONObject c, JSONObject me) {
        JSONObject v = copy(c, "id", "name", "creator", "coverPicLink", "tagList", "storeType", "desc", "address");
        long id = c.optLong("id");
        put(v, "clinicName", c.optString("name"));
        put(v, "storeCount", where("follows", f -> f.optLong("clinicId") == id).size());
        put(v, "storeStatus", me != null && first("follows", f -> f.optLong("clinicId") == id
                && f.optLong("userId") == me.optLong("id")) != null ? 1 : 0);
        JSONObject f = userView(c.optLong("creator"));
        if (f != null) put(v, "founder", f);
        return v;
    }

    public JSONObject userInfo(JSONObject u, String sessionkey) {
        long id = u.optLong("id");
        JSONObject v = copy(u, "id", "token", "mobile", "name", "nickName", "logoLink", "gender", "birthday", "adminFlag",
                "gesturePassword", "gestureMarkFlag", "gestureCloseFlag", "doctorFlag", "status", "jobTitle",
                "departmentName", "hospitalName");
        put(v, "sessionkey", sessionkey);
        put(v, "followCount", where("follows", f -> f.optLong("doctorId") == id).size());
        put(v, "orderCount", where("orders", o -> o.optLong("doctorId") == id && o.optInt("status") == OrderApi.PAID).size());
        put(v, "authList", UserApi.authList(this, u, id));
        return v;
    }

    /** picList[i].id / picList[i].link of a request, as [{id, link}]. */
    public static JSONArray picList(Req r) {
        JSONArray a = new JSONArray();
        for (Map<String, String> p : r.objects("picList"))
            a.put(obj("id", Req.toLong(p.get("id"), 0), "link", p.get("link") == null ? "" : p.get("link")));
        return a;
    }
}
