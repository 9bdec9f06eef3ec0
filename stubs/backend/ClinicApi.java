// Stand-in for the app's server, which cannot be had: clinics and the work tab, contacts and their
// groups, clinic doctors, services with their doctors/remarks/prices, hospitals, sign invitations.
package backend;

import static backend.BackendState.copy;
import static backend.BackendState.obj;
import static backend.BackendState.put;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ClinicApi {
    /** Group types: 1 a doctor's record patients, 2 a clinic's record patients, 3 a clinic's doctors, 4 a doctor's friends. */
    static void register(Map<String, BackendServer.Handler> routes, BackendState s) {
        // ---- clinics and the work tab

        routes.put("clinic/getMyStudio", r -> {
            long me = r.userId();
            JSONArray out = new JSONArray();
            for (JSONObject c : s.table("clinics")) {
                JSONObject member = s.first("clinicDoctors", d -> d.optLong("clinicId") == c.optLong("id") && d.optLong("doctorId") == me);
                boolean founder = c.optLong("creator") == me;
                if (!founder && member == null) continue;
                JSONObject v = s.clinicView(c, r.user);
                JSONObject points = s.config.optJSONObject("authPoints");
                if (founder) put(v, "founderAuthPointMap", points(points, "founder"));
                else if (member.optInt("type", 1) == 0) put(v, "assistantAuthPointMap", points(points, "assistant"));
                if (member != null && member.optInt("type", 1) == 1) put(v, "doctorAuthPointMap", points(points, "doctor"));
                out.put(v);
            }
            return obj("pgResultList", out, "pgTotalPageNum", 1);
        });

        // badges: the doctor's paid orders still to schedule and new board messages; myclinic the same for the whole clinic
        routes.put("user/getDoctorIcon", r -> {
            long me = r.userId(), clinicId = r.need("clinicId");
            long weekAgo = BackendState.addDays(BackendState.now(), -7);
            int tasks = s.where("orders", o -> o.optLong("clinicId") == clinicId && o.optLong("doctorId") == me
                    && o.optInt("status") == OrderApi.PAID && o.optLong("scheduleTime") <= 0).size();
            int myComments = s.where("comments", c -> c.optInt("type") == 3 && c.optLong("creator") != me && c.optLong("createTime") > weekAgo
                    && s.first("orders", o -> o.optLong("id") == c.optLong("refId") && o.optLong("doctorId") == me && o.optLong("clinicId") == clinicId) != null).size();
            int clinicOrders = s.where("orders", o -> o.optLong("clinicId") == clinicId && o.optInt("status") == OrderApi.PAID
                    && o.optLong("scheduleTime") <= 0).size();
            int board = s.where("comments", c -> c.optInt("type") == 6 && c.optLong("refId") == clinicId && c.optLong("creator") != me
                    && c.optLong("createTime") > weekAgo).size();
            return obj("taskCount", tasks, "commentIconCount", myComments,
                    "myclinic", obj("orderCount", clinicOrders, "commentIconCount", board));
        });

        routes.put("clinic/findClinicDetal", r -> {
            JSONObject c = s.get("clinics", r.need("id"));
            JSONObject v = s.clinicView(c, r.user);
            List<JSONObject> services = s.where("services", x -> x.optLong("clinicId") == c.optLong("id") && x.optInt("deleteFlag") == 0);
            put(v, "serviceList", BackendState.map(services, x -> serviceView(s, x, false)));
            return v;
        });

        routes.put("clinic/findClinicPg", r -> {
            long creator = r.lng("creator", 0), doctorId = r.lng("doctorId", 0), employee = r.lng("employeeId", 0);
            long tag = r.lng("tagId", 0), me = r.userId();
            int storeType = r.integer("storeType", 0);
            String q = r.str("search", "");
            List<JSONObject> rows = s.where("clinics", c -> {
                long id = c.optLong("id");
                if (creator > 0 && c.optLong("creator") != creator) return false;
                if (doctorId > 0 && !worksAt(s, doctorId, id)) return false;
                if (employee > 0 && !worksAt(s, employee, id)) return false;
                if (tag > 0 && !hasTag(c, tag)) return false;
                if (storeType == 1 && s.first("follows", f -> f.optLong("clinicId") == id && f.optLong("userId") == me) == null) return false;
                return q.isEmpty() || c.optString("name").contains(q);
            });
            return BackendState.page(rows, r, c -> s.clinicView(c, r.user));
        });

        // business cards: qrcodeContent ends in des=clinic-<id> or des=doctor-<id>
        routes.put("clinic/findSimple", r -> {
            String q = r.needStr("qrcodeContent");
            String des = q.contains("des=") ? q.substring(q.indexOf("des=") + 4) : q;
            if (des.startsWith("doctor-")) {
                JSONObject d = s.userView(Req.toLong(des.substring(7), 0));
                if (d == null) throw new ApiError(1004, "名片已失效");
                JSONObject c = d.optJSONObject("myClinic");
                JSONObject out = obj("doctor", copy(d, "id", "name", "nickName", "logoLink", "jobTitle", "hospitalName"),
                        "name", d.optString("name"), "coverPicLink", d.optString("logoLink"));
                if (c != null) put(out, "id", c.optLong("id"));
                return out;
            }
            JSONObject c = s.find("clinics", Req.toLong(des.startsWith("clinic-") ? des.substring(7) : des, 0));
            if (c == null) throw new ApiError(1004, "名片已失效");
            return copy(s.clinicView(c, r.user), "id", "name", "coverPicLink", "creator", "founder");
        });

        routes.put("doctor/findDoctorByClinicId", r -> {
            long clinicId = r.need("clinicId");
            List<String> ids = r.all("userId");
            long only = ids.size() > 1 ? Req.toLong(ids.get(ids.size() - 1), -1) : -1;
            List<JSONObject> rows = s.where("clinicDoctors", d -> d.optLong("clinicId") == clinicId && d.optInt("type", 1) == 1
                    && (only <= 0 || d.optLong("doctorId") == only));
            return obj("pgResultList", BackendState.map(rows, d -> clinicDoctorView(s, d, "user")), "pgTotalPageNum", 1);
        });

        // ---- groups

        routes.put("patientGroup/findGroup", r -> {
            long refId = r.need("refId");
            int type = (int) r.need("type");
            return obj("pgResultList", BackendState.map(groups(s, refId, type), g -> copy(g, "id", "name", "systemFlag", "sort", "type", "refId")));
        });

        routes.put("patientGroup/findGroupUser", r -> {
            long refId = r.need("refId");
            int type = (int) r.need("type"), auth = r.integer("authFlag", -1);
            JSONArray out = new JSONArray();
            for (JSONObject g : groups(s, refId, type)) {
                List<JSONObject> members = s.where("authorities", a -> a.optLong("patientGroupId") == g.optLong("id")
                        && (auth < 0 || a.optInt("authFlag") == auth));
                BackendState.sortBy(members, "id", false);
                JSONObject v = copy(g, "id", "name", "systemFlag", "sort", "type", "refId");
                put(v, "patientList", BackendState.map(members, a -> authorityView(s, a)));
                out.put(v);
            }
            return obj("pgResultList", out, "pgTotalPageNum", 1);
        });

        routes.put("patientGroup/findGroupDoctor", r -> {
            long clinicId = r.need("refId");
            JSONArray out = new JSONArray();
            for (JSONObject g : groups(s, clinicId, 3)) {
                List<JSONObject> members = s.where("clinicDoctors", d -> d.optLong("groupId") == g.optLong("id"));
                JSONObject v = copy(g, "id", "name", "systemFlag", "sort", "type", "refId");
                put(v, "clinicDoctorList", BackendState.map(members, d -> clinicDoctorView(s, d, "doctor")));
                out.put(v);
            }
            return obj("pgResultList", out, "pgTotalPageNum", 1);
        });

        routes.put("patientGroup/addGroup", r -> {
            long refId = r.need("refId");
            int type = (int) r.need("type");
            String name = r.needStr("name").trim();
            List<JSONObject> existing = groups(s, refId, type);
            for (JSONObject g : existing) if (g.optString("name").equals(name)) throw new ApiError(1011, "分组名称已存在");
            JSONObject g = s.insert("patientGroups", obj("refId", refId, "type", type, "name", name, "systemFlag", 0,
                    "sort", existing.size(), "creator", r.userId()));
            return copy(g, "id", "name", "systemFlag", "sort", "type", "refId");
        });

        routes.put("patientGroup/updateName", r -> {
            JSONObject g = s.get("patientGroups", r.need("id"));
            if (g.optInt("systemFlag") == 1) throw new ApiError(1012, "默认分组不能修改");
            String name = r.needStr("name").trim();
            for (JSONObject o : groups(s, g.optLong("refId"), g.optInt("type")))
                if (o != g && o.optString("name").equals(name)) throw new ApiError(1011, "分组名称已存在");
            put(g, "name", name);
            return copy(g, "id", "name", "systemFlag", "sort");
        });

        routes.put("patientGroup/deleteGroup", r -> {
            JSONObject g = s.get("patientGroups", r.need("id"));
            if (g.optInt("systemFlag") == 1) throw new ApiError(1012, "默认分组不能删除");
            JSONObject sys = systemGroup(s, g.optLong("refId"), g.optInt("type"));
            String key = g.optInt("type") == 3 ? "groupId" : "patientGroupId";
            for (JSONObject m : s.where(g.optInt("type") == 3 ? "clinicDoctors" : "authorities", m -> m.optLong(key) == g.optLong("id")))
                put(m, key, sys.optLong("id"));
            s.remove("patientGroups", g.optLong("id"));
            return obj("id", g.optLong("id"), "moveToGroupId", sys.optLong("id"));
        });

        routes.put("patientGroup/updateSort2", r -> {
            List<Map<String, String>> ids = r.objects("sortList");
            for (int i = 0; i < ids.size(); i++) {
                JSONObject g = s.get("patientGroups", Req.toLong(ids.get(i).get("id"), 0));
                put(g, "sort", i);
            }
            return obj("count", ids.size());
        });

        routes.put("doctor/updateGroupById", r -> {
            JSONObject d = s.get("clinicDoctors", r.need("id"));
            JSONObject g = s.get("patientGroups", r.need("groupId"));
            if (g.optInt("type") != 3 || g.optLong("refId") != d.optLong("clinicId")) throw new ApiError(1013, "分组不属于该诊所");
            put(d, "groupId", g.optLong("id"));
            return obj("id", d.optLong("id"), "groupId", g.optLong("id"));
        });

        // ---- contacts (patient authorities: authFlag 0 friend of a doctor, 1 may see the patient's records)

        routes.put("patientAuthorityDoctor/addPatientAuthorityDoctor", r -> {
            long doctorId = r.lng("doctorId", 0), clinicId = r.lng("clinicId", 0), patientId = r.need("patientId");
            int auth = (int) r.need("authFlag");
            if (s.find("users", patientId) == null) throw new ApiError(1004, "用户不存在");
            if (s.first("authorities", a -> a.optLong("patientId") == patientId && a.optInt("authFlag") == auth
                    && a.optLong("doctorId") == doctorId && a.optLong("clinicId") == clinicId) != null)
                throw new ApiError(1014, auth == 0 ? "已经是好友" : "已经授权");
            long groupId = r.lng("patientGroupId", -1);
            JSONObject g = s.find("patientGroups", groupId);
            if (g == null) g = auth == 0 ? systemGroup(s, doctorId, 4) : clinicId > 0 ? systemGroup(s, clinicId, 2) : systemGroup(s, doctorId, 1);
            JSONObject a = s.insert("authorities", obj("doctorId", doctorId, "clinicId", clinicId, "patientId", patientId,
                    "authFlag", auth, "remark", "", "patientGroupId", g.optLong("id"), "createTime", BackendState.now()));
            return authorityView(s, a);
        });

        routes.put("patientAuthorityDoctor/delete", r -> {
            s.get("authorities", r.need("id"));
            s.remove("authorities", r.need("id"));
            return obj();
        });

        routes.put("patientAuthorityDoctor/updateRemarkById", r -> {
            JSONObject a = s.get("authorities", r.need("id"));
            put(a, "remark", r.str("remark", ""));
            return authorityView(s, a);
        });

        routes.put("patientAuthorityDoctor/updateGroupById", r -> {
            JSONObject a = s.get("authorities", r.need("id"));
            JSONObject g = s.get("patientGroups", r.need("patientGroupId"));
            put(a, "patientGroupId", g.optLong("id"));
            return authorityView(s, a);
        });

        // ---- services

        routes.put("serviceType/list", r -> obj("pgResultList", BackendState.arr(s.table("serviceTypes")), "pgTotalPageNum", 1));

        routes.put("service/save", r -> {
            long clinicId = r.need("clinicId"), id = r.lng("id", 0);
            String name = r.needStr("name").trim();
            int type = (int) r.need("type");
            s.get("clinics", clinicId);
            if (s.find("serviceTypes", type) == null) throw new ApiError(1001, "服务类型不存在");
            if (s.first("services", x -> x.optLong("clinicId") == clinicId && x.optInt("deleteFlag") == 0
                    && x.optString("name").equals(name) && x.optLong("id") != id) != null)
                throw new ApiError(1011, "服务名称已存在");
            JSONObject sv = id > 0 ? s.get("services", id) : s.insert("services", obj("clinicId", clinicId, "desc", "",
                    "coverPicLink", "", "deleteFlag", 0, "createTime", BackendState.now()));
            put(sv, "name", name);
            put(sv, "type", type);
            return serviceView(s, sv, false);
        });

        routes.put("service/delete", r -> {
            JSONObject sv = s.get("services", r.need("id"));
            put(sv, "deleteFlag", 1);
            s.table("serviceDoctors").removeIf(x -> x.optLong("clinicServiceId") == sv.optLong("id"));
            s.table("serviceRemarks").removeIf(x -> x.optLong("clinicServiceId") == sv.optLong("id"));
            return obj("id", sv.optLong("id"));
        });

        routes.put("service/findClinicServiceById", r -> serviceView(s, s.get("services", r.need("id")), true));

        routes.put("service/modifyService", r -> {
            JSONObject in = r.json == null ? new JSONObject() : r.json;
            JSONObject sv = s.get("services", in.optLong("id", r.lng("id", 0)));
            if (in.has("name") && !in.optString("name").isEmpty()) put(sv, "name", in.optString("name"));
            if (in.has("type") && in.optInt("type") > 0) put(sv, "type", in.optInt("type"));
            if (in.has("desc")) put(sv, "desc", in.optString("desc"));
            long id = sv.optLong("id");
            if (in.has("signDoctorList")) replaceHandlers(s, id, "serviceDoctors", "doctorId", in.optJSONArray("signDoctorList"));
            if (in.has("clinicServiceRemark")) replaceHandlers(s, id, "serviceRemarks", "remarkId", in.optJSONArray("clinicServiceRemark"));
            return serviceView(s, sv, true);
        });

        routes.put("product/findProductSchedule", r -> {
            long csd = r.need("csdHandlerHospitalId");
            // the location's days from the asked day on; lastTime is its last day
            long from = BackendState.dayStart(r.lng("time", BackendState.now()));
            List<JSONObject> all = s.where("productSchedules", p -> p.optLong("csdHandlerHospitalId") == csd);
            long last = 0;
            for (JSONObject p : all) last = Math.max(last, p.optLong("time"));
            List<JSONObject> rows = OrderApi.filter(all, p -> p.optLong("time") >= from);
            BackendState.sortBy(rows, "time", false);
            return obj("pgResultList", BackendState.map(rows, p -> copy(p, "id", "time", "price", "num", "csdHandlerHospitalId")),
                    "lastTime", last, "pgTotalPageNum", 1);
        });

        // ---- remarks (service items a clinic offers without a named doctor) and hospitals

        routes.put("remark/findListByClinicId", r -> {
            long clinicId = r.need("clinicId");
            List<JSONObject> rows = s.where("remarks", x -> x.optLong("clinicId") == clinicId && x.optInt("deleteFlag") == 0);
            return obj("pgResultList", BackendState.map(rows, x -> copy(x, "id", "clinicId", "title", "content")), "pgTotalPageNum", 1);
        });

        routes.put("remark/save", r -> {
            long clinicId = r.need("clinicId");
            s.get("clinics", clinicId);
            JSONObject x = s.insert("remarks", obj("clinicId", clinicId, "title", r.needStr("title"), "content",
                    r.str("content", ""), "deleteFlag", 0, "createTime", BackendState.now()));
            return copy(x, "id", "clinicId", "title", "content");
        });

        routes.put("remark/delete", r -> {
            JSONObject x = s.get("remarks", r.need("id"));
            put(x, "deleteFlag", 1);
            s.table("serviceRemarks").removeIf(h -> h.optLong("remarkId") == x.optLong("id"));
            return obj("id", x.optLong("id"));
        });

        routes.put("hospital/findHospitalList", r -> {
            long clinicId = r.lng("clinicId", 0);
            Map<String, JSONArray> cities = new LinkedHashMap<>();
            for (JSONObject h : s.table("hospitals")) {
                if (clinicId > 0 && h.has("clinicIds") && !BackendState.contains(h.optJSONArray("clinicIds"), clinicId)) continue;
                String city = h.optString("cityName");
                if (!cities.containsKey(city)) cities.put(city, new JSONArray());
                cities.get(city).put(copy(h, "id", "name", "address", "cityName"));
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<String, JSONArray> e : cities.entrySet()) out.put(obj("cityName", e.getKey(), "hospitalList", e.getValue()));
            return obj("pgResultList", out, "pgTotalPageNum", 1);
        });

        // ---- sign invitations: requestType 0 the clinic invites the doctor, 1 the doctor asks to join; status 0 open, 1 agreed, 2 refused, 3 expired

        routes.put("doctor/findSignListByParam", r -> {
            long clinicId = r.lng("clinicId", 0), doctorId = r.lng("doctorId", 0);
            List<JSONObject> rows = s.where("signs", x -> (clinicId <= 0 || x.optLong("clinicId") == clinicId)
                    && (doctorId <= 0 || x.optLong("doctorId") == doctorId));
            BackendState.sortBy(rows, "createTime", true);
            return obj("pgResultList", BackendState.map(rows, x -> {
                JSONObject v = copy(x, "id", "status", "requestType", "type", "createTime", "clinicId", "doctorId");
                put(v, "doctor", s.userView(x.optLong("doctorId")));
                JSONObject c = s.find("clinics", x.optLong("clinicId"));
                if (c != null) put(v, "clinic", s.clinicView(c, null));
                return v;
            }), "pgTotalPageNum", 1);
        });

        routes.put("doctor/updateSignStatus", r -> {
            JSONObject x = s.get("signs", r.need("id"));
            int status = (int) r.need("status");
            if (status != 1 && status != 2) throw new ApiError(1001, "参数错误: status");
            if (x.optInt("status") != 0) throw new ApiError(1030, "该邀请已处理");
            put(x, "status", status);
            long clinicId = x.optLong("clinicId"), doctorId = x.optLong("doctorId");
            if (status == 1 && !worksAt(s, doctorId, clinicId)) {
                s.insert("clinicDoctors", obj("clinicId", clinicId, "doctorId", doctorId, "type", x.optInt("type", 1),
                        "groupId", systemGroup(s, clinicId, 3).optLong("id"), "createTime", BackendState.now()));
            }
            return obj("id", x.optLong("id"), "status", status);
        });
    }

    // ---- helpers

    static JSONObject points(JSONObject points, String role) {
        JSONObject p = points == null ? null : points.optJSONObject(role);
        if (p == null) p = new JSONObject();
        return obj("title", obj("name", p.optString("title")), role + "AuthPointList",
                p.optJSONArray("list") == null ? new JSONArray() : p.optJSONArray("list"));
    }

    static boolean worksAt(BackendState s, long userId, long clinicId) {
        JSONObject c = s.find("clinics", clinicId);
        return (c != null && c.optLong("creator") == userId)
                || s.first("clinicDoctors", d -> d.optLong("clinicId") == clinicId && d.optLong("doctorId") == userId) != null;
    }

    static boolean hasTag(JSONObject c, long tag) {
        for (JSONObject t : BackendState.list(c.optJSONArray("tagList"))) if (t.optLong("id") == tag) return true;
        return false;
    }

    /** The groups of (refId, type) by sort, the default (systemFlag) group made when missing. */
    static List<JSONObject> groups(BackendState s, long refId, int type) {
        systemGroup(s, refId, type);
        List<JSONObject> g = s.where("patientGroups", x -> x.optLong("refId") == refId && x.optInt("type") == type);
        BackendState.sortBy(g, "sort", false);
        return g;
    }

    static JSONObject systemGroup(BackendState s, long refId, int type) {
        JSONObject g = s.first("patientGroups", x -> x.optLong("refId") == refId && x.optInt("type") == type && x.optInt("systemFlag") == 1);
        if (g == null) {
            String name = type == 3 ? "全部医生" : type == 4 ? "我的好友" : "我的患者";
            g = s.insert("patientGroups", obj("refId", refId, "type", type, "name", name, "systemFlag", 1, "sort", -1));
        }
        return g;
    }

    static JSONObject authorityView(BackendState s, JSONObject a) {
        JSONObject v = copy(a, "id", "remark", "authFlag", "patientGroupId", "doctorId", "clinicId", "patientId", "createTime");
        JSONObject g = s.find("patientGroups", a.optLong("patientGroupId"));
        if (g != null) put(v, "groupName", g.optString("name"));
        JSONObject u = s.userView(a.optLong("patientId"));
        if (u != null) put(v, "user", u);
        return v;
    }

    static JSONObject clinicDoctorView(BackendState s, JSONObject d, String userKey) {
        JSONObject v = copy(d, "id", "clinicId", "doctorId", "groupId", "type");
        JSONObject u = s.userView(d.optLong("doctorId"));
        if (u != null) {
            put(u, "doctorName", u.optString("name"));
            put(v, userKey, u);
        }
        JSONObject g = s.find("patientGroups", d.optLong("groupId"));
        if (g != null) put(v, "patientGroup", copy(g, "id", "name"));
        return v;
    }

    static JSONObject serviceView(BackendState s, JSONObject sv, boolean detail) {
        JSONObject v = copy(sv, "id", "clinicId", "name", "type", "desc", "coverPicLink", "deleteFlag");
        JSONObject t = s.find("serviceTypes", sv.optLong("type"));
        if (t != null) put(v, "typeName", t.optString("name"));
        List<JSONObject> docs = s.where("serviceDoctors", x -> x.optLong("clinicServiceId") == sv.optLong("id"));
        List<JSONObject> rems = s.where("serviceRemarks", x -> x.optLong("clinicServiceId") == sv.optLong("id"));
        int[] range = {-1, -1};
        for (JSONObject h : docs) prices(s, h, range);
        for (JSONObject h : rems) prices(s, h, range);
        put(v, "minPrice", range[0]);
        put(v, "maxPrice", range[1]);
        if (detail) {
            put(v, "clinicServiceDoctor", BackendState.map(docs, h -> {
                JSONObject o = handlerView(s, h);
                JSONObject u = s.userView(h.optLong("doctorId"));
                if (u != null) put(o, "user", u);
                JSONObject cd = s.first("clinicDoctors", d -> d.optLong("clinicId") == sv.optLong("clinicId") && d.optLong("doctorId") == h.optLong("doctorId"));
                JSONObject g = cd == null ? null : s.find("patientGroups", cd.optLong("groupId"));
                if (g != null) put(o, "patientGroup", copy(g, "id", "name"));
                return o;
            }));
            put(v, "clinicServiceRemark", BackendState.map(rems, h -> {
                JSONObject o = handlerView(s, h);
                JSONObject rm = s.find("remarks", h.optLong("remarkId"));
                put(o, "remark", rm == null ? obj("title", "", "content", "") : copy(rm, "id", "title", "content"));
                return o;
            }));
        }
        return v;
    }

    /** A service doctor or remark with its hospitals (names added) and its price range. */
    static JSONObject handlerView(BackendState s, JSONObject h) {
        JSONObject o = BackendState.copyAll(h);
        JSONArray hs = new JSONArray();
        for (JSONObject x : BackendState.list(h.optJSONArray("hospitalList"))) {
            JSONObject y = BackendState.copyAll(x);
            JSONObject hospital = s.find("hospitals", x.optLong("id"));
            if (hospital != null) {
                put(y, "name", hospital.optString("name"));
                put(y, "address", hospital.optString("address"));
            }
            hs.put(y);
        }
        put(o, "hospitalList", hs);
        int[] range = {-1, -1};
        prices(s, h, range);
        put(o, "minPrice", range[0]);
        put(o, "maxPrice", range[1]);
        return o;
    }

    static void prices(BackendState s, JSONObject h, int[] range) {
        List<Integer> ps = new ArrayList<>();
        for (JSONObject x : BackendState.list(h.optJSONArray("hospitalList"))) {
            if (x.has("basicPrice")) ps.add(x.optInt("basicPrice"));
            long csd = x.optLong("csdHandlerHospitalId");
            for (JSONObject p : s.where("productSchedules", p -> p.optLong("csdHandlerHospitalId") == csd)) ps.add(p.optInt("price"));
        }
        for (int p : ps) {
            if (p < 0) continue;
            if (range[0] < 0 || p < range[0]) range[0] = p;
            if (p > range[1]) range[1] = p;
        }
    }

    /**
     * service/modifyService: the service's doctors (or remarks) become exactly the given entries;
     * kept hospitals keep their csdHandlerHospitalId, and each productScheduleList entry sets that
     * day's price and number.
     */
    static void replaceHandlers(BackendState s, long serviceId, String table, String key, JSONArray entries) {
        List<JSONObject> old = s.where(table, x -> x.optLong("clinicServiceId") == serviceId);
        List<JSONObject> keep = new ArrayList<>();
        for (JSONObject e : BackendState.list(entries)) {
            long ref = e.optLong(key);
            JSONObject h = null;
            for (JSONObject o : old) if (o.optLong(key) == ref) h = o;
            if (h == null) h = s.insert(table, obj("clinicServiceId", serviceId, key, ref));
            JSONArray oldHs = h.optJSONArray("hospitalList");
            JSONArray hs = new JSONArray();
            for (JSONObject x : BackendState.list(e.optJSONArray("hospitalList"))) {
                long csd = 0;
                for (JSONObject y : BackendState.list(oldHs)) if (y.optLong("id") == x.optLong("id")) csd = y.optLong("csdHandlerHospitalId");
                if (csd <= 0) csd = newHandlerId(s);
                JSONObject y = obj("id", x.optLong("id"), "csdHandlerHospitalId", csd);
                if (x.has("basicPrice")) put(y, "basicPrice", x.optInt("basicPrice"));
                if (x.has("basicNum")) put(y, "basicNum", x.optInt("basicNum"));
                if (x.optJSONArray("hospitalBasicPriceList") != null) put(y, "hospitalBasicPriceList", x.optJSONArray("hospitalBasicPriceList"));
                hs.put(y);
                for (JSONObject p : BackendState.list(x.optJSONArray("productScheduleList"))) {
                    long day = BackendState.dayStart(p.optLong("time")), c = csd;
                    JSONObject row = s.first("productSchedules", q -> q.optLong("csdHandlerHospitalId") == c
                            && BackendState.dayStart(q.optLong("time")) == day);
                    if (row == null) row = s.insert("productSchedules", obj("csdHandlerHospitalId", csd, "time", day));
                    put(row, "price", p.optInt("price", -1));
                    put(row, "num", p.optInt("num", 0));
                }
            }
            put(h, "hospitalList", hs);
            keep.add(h);
        }
        for (JSONObject o : old) if (!keep.contains(o)) s.remove(table, o.optLong("id"));
    }

    static long newHandlerId(BackendState s) {
        long max = 0;
        for (String t : new String[] {"serviceDoctors", "serviceRemarks"})
            for (JSONObject h : s.table(t))
                for (JSONObject x : BackendState.list(h.optJSONArray("hospitalList"))) max = Math.max(max, x.optLong("csdHandlerHospitalId"));
        for (JSONObject p : s.table("productSchedules")) max = Math.max(max, p.optLong("csdHandlerHospitalId"));
        return max + 1;
    }
}
