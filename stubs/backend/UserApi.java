// Stand-in for the app's server, which cannot be had: start-up config, login, passwords and codes,
// profile, gesture lock, fans, feedback, uploads and phone calls.
package backend;

import static backend.BackendState.copy;
import static backend.BackendState.obj;
import static backend.BackendState.put;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley's Cache also declares initialize, invalidate, remove and clear.
 */
class UserApi {
    static void register(Map<String, BackendServer.Handler> routes, BackendState s) {
        routes.put("app/init3_3_0", r -> {
            JSONObject c = s.config;
            int type = 0;
            String have = r.str("appVersion", "");
            if (!have.isEmpty() && !have.equals("null")) {
                if (compareVersions(have, c.optString("minVersion", "0")) < 0) type = 1;
                else if (compareVersions(have, c.optString("latestVersion", "0")) < 0) type = 2;
            }
            JSONObject out = obj(
                    "newVersion", obj("latestVersion", c.optString("latestVersion"), "downloadUrl", c.optString("downloadUrl"),
                            "upgradeType", type, "versionSize", c.optString("versionSize"),
                            "updateContent", c.optJSONArray("updateContent") == null ? new JSONArray() : c.optJSONArray("updateContent")),
                    "tpkeyInfo", obj("wechat", c.optJSONObject("wechat")),
                    "baseInfo", c.optJSONObject("baseInfo"));
            if (r.user != null) put(out, "userInfo", s.userInfo(r.user, r.str("sessionkey")));
            return out;
        });

        routes.put("user/login", r -> {
            JSONObject u = s.userByMobile(r.needStr("mobile"));
            String pwd = s.decryptAes(r.str("passwordAes"));
            if (u == null || pwd == null || !pwd.equals(u.optString("password")))
                throw new ApiError(1002, "账号或密码错误");
            if (u.optString("token").isEmpty()) put(u, "token", s.newKey());
            return obj("userInfo", s.userInfo(u, s.openSession(u)));
        });

        routes.put("user/forgetPwdcode", r -> {
            JSONObject u = r.user != null ? r.user : s.userByMobile(r.str("mobile", ""));
            if (u == null) throw new ApiError(1003, "该手机号未注册");
            JSONObject code = s.newValidCode(u, 1);
            return obj("id", code.optLong("id"), "mobile", u.optString("mobile"));
        });

        routes.put("user/loginVoiceVerify", r -> {
            // the session's userId comes first; a second userId (or a mobile) names the user
            List<String> ids = r.all("userId");
            JSONObject u = ids.isEmpty() ? null : s.find("users", Req.toLong(ids.get(ids.size() - 1), 0));
            if (u == null) u = s.userByMobile(r.str("mobile", ""));
            if (u == null) throw new ApiError(1003, "该手机号未注册");
            // the call reads out the user's newest unused code (the one an SMS already carries), else a new one
            long uid = u.optLong("id");
            List<JSONObject> open = s.where("validCodes", c -> c.optLong("userId") == uid && c.optInt("used") == 0);
            JSONObject code = open.isEmpty() ? s.newValidCode(u, r.integer("smsValidType", 0)) : open.get(open.size() - 1);
            return obj("id", code.optLong("id"), "mobile", u.optString("mobile"));
        });

        routes.put("user/forgetPwd", r -> {
            JSONObject code = s.find("validCodes", r.lng("validCodeId", 0));
            if (code == null || code.optInt("used") == 1 || !code.optString("code").equals(r.str("validCode", "").trim()))
                throw new ApiError(1005, "验证码错误");
            String pwd = s.decryptAes(r.str("passwordAes"));
            if (pwd == null || pwd.length() < 6) throw new ApiError(1006, "密码格式不正确");
            JSONObject u = s.get("users", code.optLong("userId"));
            put(u, "password", pwd);
            put(code, "used", 1);
            return obj();
        });

        routes.put("user/updateUser", r -> {
            JSONObject u = r.user;
            for (String k : new String[] {"logoLink", "name", "nickName"}) if (r.has(k)) put(u, k, r.str(k));
            if (r.has("gender")) put(u, "gender", r.integer("gender", 0));
            if (r.has("birthday")) put(u, "birthday", r.lng("birthday", 0));
            JSONObject out = copy(u, "id", "logoLink", "name", "nickName", "gender", "birthday", "mobile");
            put(out, "userInfo", s.userInfo(u, r.str("sessionkey")));
            return out;
        });

        // without gestureCloseFlag: a new pattern; 0 / 1: the lock on / off, the pattern kept;
        // 2: closed after too many wrong tries, the pattern dropped
        routes.put("user/updateGesturePassword", r -> {
            int flag = r.integer("gestureCloseFlag", -1);
            if (flag < 0 || flag == 2) put(r.user, "gesturePassword", r.str("gesturePassword", ""));
            if (flag >= 0) put(r.user, "gestureCloseFlag", flag);
            return copy(r.user, "gesturePassword", "gestureCloseFlag", "gestureMarkFlag");
        });

        routes.put("user/setGestureMarkFlag", r -> {
            put(r.user, "gestureMarkFlag", r.integer("gestureMarkFlag", 0));
            return copy(r.user, "gesturePassword", "gestureCloseFlag", "gestureMarkFlag");
        });

        // followType 2: fans of the clinic (clinicId > 0) or of the user; 1: whom the user follows
        routes.put("user/findUserListPg", r -> {
            long me = r.userId(), clinicId = r.lng("clinicId", 0);
            List<JSONObject> rows;
            if (r.integer("followType", 2) == 1) {
                rows = s.where("follows", f -> f.optLong("userId") == me && f.optLong("doctorId") > 0);
            } else if (clinicId > 0) {
                rows = s.where("follows", f -> f.optLong("clinicId") == clinicId);
            } else {
                rows = s.where("follows", f -> f.optLong("doctorId") == me);
            }
            BackendState.sortBy(rows, "createTime", true);
            boolean mine = r.integer("followType", 2) == 1;
            return BackendState.page(rows, r, f -> {
                JSONObject v = s.userView(mine ? f.optLong("doctorId") : f.optLong("userId"));
                return v == null ? obj("id", 0) : v;
            });
        });

        // the logged-in user's roles (clinic by clinic), and the user named by creator as the chat's role panel shows him
        routes.put("user/findRole", r -> {
            long uid = r.lng("creator", 0), me = r.userId();
            JSONObject out = s.userView(uid);
            if (out == null) throw new ApiError(1004, "用户不存在");
            JSONArray roles = new JSONArray();
            for (JSONObject c : s.where("clinics", c -> c.optLong("creator") == me))
                roles.put(obj("id", c.optLong("id"), "clinicId", c.optLong("id"), "clinicName", c.optString("name"), "roleType", 0, "roleName", "创始人"));
            for (JSONObject d : s.where("clinicDoctors", d -> d.optLong("doctorId") == me)) {
                JSONObject c = s.find("clinics", d.optLong("clinicId"));
                if (c != null)
                    roles.put(obj("id", c.optLong("id"), "clinicId", c.optLong("id"), "clinicName", c.optString("name"), "roleType",
                            d.optInt("type", 1) == 0 ? 2 : 1, "roleName", d.optInt("type", 1) == 0 ? "助理" : "医生"));
            }
            put(out, "friendFlag", s.first("authorities", a -> a.optLong("doctorId") == me && a.optLong("patientId") == uid
                    && a.optInt("authFlag") == 0) != null ? 1 : 0);
            put(out, "authList", authList(s, r.user, uid));
            put(out, "roleList", roles);
            return put(out, "pgResultList", roles);
        });

        routes.put("feedback/addFeedback", r -> {
            JSONObject f = s.insert("feedback", obj("userId", r.userId(), "content", r.needStr("content"), "createTime",
                    BackendState.now()));
            return obj("id", f.optLong("id"));
        });

        routes.put("attach/ueditor", r -> {
            if (r.fileBytes == null) throw new ApiError(1001, "没有上传文件");
            String ext = r.fileName != null && r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : "";
            JSONObject up = s.insert("uploads", obj("userId", r.userId(), "name", r.fileName, "size", r.fileBytes.length));
            long num = up.optLong("id");
            String id = "u" + num + ext;
            put(up, "file", id);
            s.files.put(id, r.fileBytes);
            s.fileTypes.put(id, r.fileType == null ? "application/octet-stream" : r.fileType);
            return obj("id", num, "link", s.baseUrl + "files/" + id, "state", "SUCCESS", "original", r.fileName);
        });

        routes.put("chat/callTelphone", r -> {
            String from = r.needStr("fromMobile"), to = r.needStr("toMobile");
            if (!from.matches("\\d{7,15}") || !to.matches("\\d{7,15}")) throw new ApiError(1007, "电话号码不正确");
            JSONObject call = s.insert("calls", obj("userId", r.userId(), "fromMobile", from, "toMobile", to,
                    "createTime", BackendState.now()));
            return obj("id", call.optLong("id"));
        });
    }

    /** The role panel's tiles the user me has on user uid: his records, his orders with me, his orders at my clinics (my clinics when uid is me), his studio. */
    static JSONArray authList(BackendState s, JSONObject me, long uid) {
        long my = me.optLong("id");
        JSONArray a = new JSONArray();
        if (ContentApi.maySee(s, me, uid)) a.put(obj("name", "dossier"));
        if (s.first("orders", o -> o.optLong("patientId") == uid && o.optLong("doctorId") == my) != null) a.put(obj("name", "order"));
        if (uid == my ? s.first("clinics", c -> ClinicApi.worksAt(s, my, c.optLong("id"))) != null
                : s.first("orders", o -> o.optLong("patientId") == uid && ClinicApi.worksAt(s, my, o.optLong("clinicId"))) != null)
            a.put(obj("name", "clinic"));
        JSONObject u = s.find("users", uid);
        if (u != null && u.optInt("doctorFlag") == 1) a.put(obj("name", "doctor"));
        return a;
    }

    /** Compares dotted versions numerically: "3.10" > "3.9"; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Req.toLong(x[i].replaceAll("\\D", ""), 0) : 0;
            long q = i < y.length ? Req.toLong(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }
}
