// Stand-in for the app's server, which cannot be had: comments and praise, news, posts (shows),
// medical records (dossiers) with their courses, quick replies, events, departments, record types.
package backend;

import static backend.BackendState.copy;
import static backend.BackendState.obj;
import static backend.BackendState.put;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the comment, praise, news, post (show), dossier, dossier-course, quick-reply and event
 * routes. register puts one lambda per path into the routes map, and every lambda closes over the
 * same BackendState. A handler reads its parameters from the Req, checks ownership or
 * authorisation, and reads or changes the shared tables, throwing ApiError with a numeric code
 * when a check fails. It then answers with a JSON view built by the static helpers, which recount
 * comments and praises from the tables on every call. A comment's type picks its target table by
 * its index in checkTarget's array, and type 5 replies nest under their parent comment.
 */
class ContentApi {
    /**
     * Comment types: 0 news, 1 show, 2 a dossier course (refId = course), 3 order, 4 dossier
     * (refId = dossier), 5 reply (refId = parent comment), 6 clinic message board (refId = clinic).
     */
    static void register(Map<String, BackendServer.Handler> routes, BackendState s) {
        // ---- comments

        routes.put("comment/findCommentPg", r -> {
            long refId = r.need("refId");
            int type = (int) r.need("type");
            List<JSONObject> all = s.where("comments", c -> c.optLong("refId") == refId && c.optInt("type") == type);
            BackendState.sortBy(all, "createTime", true);
            List<JSONObject> hot = OrderApi.filter(all, c -> praiseCount(c) > 0);
            hot.sort((a, b) -> praiseCount(b) - praiseCount(a));
            if (hot.size() > 3) hot = hot.subList(0, 3);
            long me = r.userId();
            return obj("resultMap", obj("hot", BackendState.map(hot, c -> commentView(s, c, me)),
                    "new", BackendState.map(all, c -> commentView(s, c, me))), "pgTotalPageNum", 1);
        });

        routes.put("comment/addComment", r -> {
            long id = r.lng("id", 0), refId = r.need("refId");
            int type = (int) r.need("type");
            String content = r.needStr("content");
            JSONObject c;
            if (id > 0) {
                c = s.get("comments", id);
                if (c.optLong("creator") != r.userId()) throw new ApiError(1040, "只能修改自己的评论");
            } else {
                checkTarget(s, refId, type);
                c = s.insert("comments", obj("refId", refId, "type", type, "creator", r.userId(),
                        "createTime", BackendState.now(), "praiseUserIds", new JSONArray()));
            }
            put(c, "content", content);
            if (id <= 0 || !r.objects("picList").isEmpty()) put(c, "picList", BackendState.picList(r));
            return commentView(s, c, r.userId());
        });

        routes.put("comment/deleteComment", r -> {
            JSONObject c = s.get("comments", r.need("id"));
            if (c.optLong("creator") != r.userId()) throw new ApiError(1041, "只能删除自己的评论");
            s.remove("comments", c.optLong("id"));
            s.table("comments").removeIf(x -> x.optInt("type") == 5 && x.optLong("refId") == c.optLong("id"));
            return obj("id", c.optLong("id"));
        });

        routes.put("commentpraise/addCommentPraise", r -> {
            JSONObject c = s.get("comments", r.need("commentId"));
            JSONArray ids = c.optJSONArray("praiseUserIds");
            if (BackendState.contains(ids, r.userId())) throw new ApiError(1042, "已经赞过了");
            if (ids == null) put(c, "praiseUserIds", ids = new JSONArray());
            ids.put(r.userId());
            return obj("praiseCount", praiseCount(c), "praiseStatus", 1);
        });

        // ---- praise of news (type 0) and others by refId/type; of shows by showId

        routes.put("praise/addPraise", r -> {
            long refId = r.need("refId"), me = r.userId();
            int type = r.integer("type", 0);
            if (type == 0) s.get("news", refId);
            if (s.first("praises", p -> p.optLong("refId") == refId && p.optInt("type") == type && p.optLong("userId") == me) != null)
                throw new ApiError(1042, "已经赞过了");
            s.insert("praises", obj("refId", refId, "type", type, "userId", me, "createTime", BackendState.now()));
            return obj("praiseCount", s.where("praises", p -> p.optLong("refId") == refId && p.optInt("type") == type).size(), "praiseStatus", 1);
        });

        routes.put("praise/cancelPraise", r -> {
            long refId = r.need("refId"), me = r.userId();
            int type = r.integer("type", 0);
            if (!s.table("praises").removeIf(p -> p.optLong("refId") == refId && p.optInt("type") == type && p.optLong("userId") == me))
                throw new ApiError(1043, "还没有赞过");
            return obj("praiseCount", s.where("praises", p -> p.optLong("refId") == refId && p.optInt("type") == type).size(), "praiseStatus", 0);
        });

        routes.put("showpraise/addShowPraise", r -> {
            JSONObject sh = s.get("shows", r.need("showId"));
            JSONArray ids = sh.optJSONArray("praiseUserIds");
            if (BackendState.contains(ids, r.userId())) throw new ApiError(1042, "已经赞过了");
            if (ids == null) put(sh, "praiseUserIds", ids = new JSONArray());
            ids.put(r.userId());
            return obj("praiseNum", praiseCount(sh), "praiseStatus", 1);
        });

        routes.put("showpraise/cancelShowPraise", r -> {
            JSONObject sh = s.get("shows", r.need("showId"));
            if (!BackendState.contains(sh.optJSONArray("praiseUserIds"), r.userId())) throw new ApiError(1043, "还没有赞过");
            put(sh, "praiseUserIds", BackendState.without(sh.optJSONArray("praiseUserIds"), r.userId()));
            return obj("praiseNum", praiseCount(sh), "praiseStatus", 0);
        });

        // the replies offered after a praise, for the comment type of the praised item (0 news, 1 show)
        routes.put("praiseReply/getPraiseReplyByParam", r -> {
            long refId = r.need("refId");
            int type = r.integer("type", 0);
            checkTarget(s, refId, type);
            List<JSONObject> rows = s.where("praiseReplies", p -> p.optInt("type") == type);
            return obj("pgResultList", BackendState.map(rows, p -> copy(p, "id", "type", "content")), "pgTotalPageNum", 1);
        });

        // ---- news

        routes.put("news/findListPg", r -> {
            List<JSONObject> rows = s.where("news", n -> true);
            BackendState.sortBy(rows, "createTime", true);
            return BackendState.page(rows, r, n -> newsView(s, n, r.userId()));
        });

        routes.put("news/findListByClinic", r -> {
            long clinicId = r.need("clinicId");
            List<JSONObject> rows = s.where("news", n -> n.optLong("clinicId") == clinicId);
            BackendState.sortBy(rows, "createTime", true);
            return BackendState.page(rows, r, n -> newsView(s, n, r.userId()));
        });

        // ---- shows (posts)

        // type 1: posts of the users and clinics the user follows; creator: that user's posts (private ones only to their author)
        routes.put("show/findShowList", r -> {
            long me = r.userId(), creator = r.lng("creator", 0);
            int type = r.integer("type", 0);
            List<JSONObject> rows = s.where("shows", x -> {
                if (creator > 0) return x.optLong("creator") == creator && (creator == me || x.optInt("publicFlag") == 1);
                if (x.optInt("publicFlag") != 1 && x.optLong("creator") != me) return false;
                if (type == 1) return s.first("follows", f -> f.optLong("userId") == me && ((f.optLong("doctorId") > 0
                        && f.optLong("doctorId") == x.optLong("creator")) || (f.optLong("clinicId") > 0 && f.optLong("clinicId") == x.optLong("clinicId")))) != null;
                return true;
            });
            BackendState.sortBy(rows, "createTime", true);
            return BackendState.page(rows, r, x -> showView(s, x, me));
        });

        routes.put("show/findShowListByClinicId", r -> {
            long clinicId = r.need("clinicId"), me = r.userId();
            List<JSONObject> rows = s.where("shows", x -> x.optLong("clinicId") == clinicId);
            BackendState.sortBy(rows, "createTime", true);
            rows.sort((a, b) -> Integer.compare(b.optInt("sort"), a.optInt("sort")));
            return BackendState.page(rows, r, x -> showView(s, x, me));
        });

        routes.put("show/addShow", r -> {
            String content = r.str("content", "").trim();
            JSONArray pics = BackendState.picList(r);
            if (content.isEmpty() && pics.length() == 0) throw new ApiError(1001, "请输入内容");
            long clinicId = r.lng("clinicId", 0);
            if (clinicId > 0) s.get("clinics", clinicId);
            JSONObject x = s.insert("shows", obj("creator", r.userId(), "clinicId", Math.max(clinicId, 0), "content", content,
                    "publicFlag", r.integer("publicFlag", 1), "advertFlag", r.integer("advertFlag", 0), "sort", 0,
                    "picList", pics, "praiseUserIds", new JSONArray(), "createTime", BackendState.now()));
            return showView(s, x, r.userId());
        });

        routes.put("show/delete", r -> {
            JSONObject x = s.get("shows", r.need("id"));
            if (x.optLong("creator") != r.userId()) throw new ApiError(1041, "只能删除自己的动态");
            s.remove("shows", x.optLong("id"));
            s.table("comments").removeIf(c -> c.optInt("type") == 1 && c.optLong("refId") == x.optLong("id"));
            return obj("id", x.optLong("id"));
        });

        routes.put("show/setPublicflag", r -> {
            JSONObject x = s.get("shows", r.need("id"));
            if (x.optLong("creator") != r.userId()) throw new ApiError(1041, "只能修改自己的动态");
            put(x, "publicFlag", (int) r.need("publicFlag"));
            return showView(s, x, r.userId());
        });

        routes.put("show/setSort", r -> {
            JSONObject x = s.get("shows", r.need("id"));
            long clinicId = r.lng("clinicId", x.optLong("clinicId"));
            int max = 0;
            for (JSONObject o : s.where("shows", o -> o.optLong("clinicId") == clinicId)) max = Math.max(max, o.optInt("sort"));
            put(x, "sort", max + 1);
            return showView(s, x, r.userId());
        });

        routes.put("show/cancelSort", r -> {
            JSONObject x = s.get("shows", r.need("id"));
            put(x, "sort", 0);
            return showView(s, x, r.userId());
        });

        // ---- dossiers (medical records); a patient's list is open to them and to doctors/clinics they authorised

        routes.put("dossier/findDossierList", r -> {
            long creator = r.lng("creator", r.userId());
            if (!maySee(s, r.user, creator)) throw new ApiError(4013, "患者未授权查看病历");
            List<JSONObject> rows = s.where("dossiers", d -> d.optLong("creator") == creator);
            BackendState.sortBy(rows, "createTime", true);
            return BackendState.page(rows, r, d -> dossierView(s, d, false));
        });

        routes.put("dossier/findDossierDetailById", r -> {
            JSONObject d = s.get("dossiers", r.need("id"));
            if (!maySee(s, r.user, d.optLong("creator"))) throw new ApiError(4013, "患者未授权查看病历");
            return dossierView(s, d, true);
        });

        routes.put("dossier/addDossier", r -> {
            JSONObject d = s.insert("dossiers", obj("creator", r.lng("creator", r.userId()), "deleteFlag", 0,
                    "createTime", BackendState.now()));
            dossierFields(s, d, r);
            return dossierView(s, d, false);
        });

        routes.put("dossier/updateDossier", r -> {
            JSONObject d = s.get("dossiers", r.need("id"));
            if (d.optInt("deleteFlag") == 1) throw new ApiError(1044, "病历已删除");
            dossierFields(s, d, r);
            return dossierView(s, d, false);
        });

        routes.put("department/findDepartmentList", r -> obj("pgResultList", BackendState.arr(s.table("departments")), "pgTotalPageNum", 1));

        routes.put("dossierRecord/findRecordType", r -> obj("pgResultList", BackendState.arr(s.table("recordTypes")), "pgTotalPageNum", 1));

        routes.put("dossierRecord/addDossierRecord", r -> {
            JSONObject d = s.get("dossiers", r.need("dossierId"));
            JSONObject x = s.insert("dossierRecords", obj("dossierId", d.optLong("id"), "creator", r.userId(),
                    "createTime", BackendState.now()));
            recordFields(x, r);
            return recordView(s, x);
        });

        routes.put("dossierRecord/updateDossierRecord", r -> {
            JSONObject x = s.get("dossierRecords", r.need("id"));
            recordFields(x, r);
            return recordView(s, x);
        });

        routes.put("dossierRecord/deleteDossierRecord", r -> {
            JSONObject x = s.get("dossierRecords", r.need("id"));
            s.remove("dossierRecords", x.optLong("id"));
            s.table("comments").removeIf(c -> c.optInt("type") == 2 && c.optLong("refId") == x.optLong("id"));
            return obj("id", x.optLong("id"));
        });

        // ---- quick replies (the user's own, type 0, plus shared ones, type 1)

        routes.put("quickreply/findQuickReplyList", r -> {
            long me = r.userId();
            List<JSONObject> rows = s.where("quickReplies", q -> q.optLong("userId") == me || q.optInt("type") == 1);
            return obj("pgResultList", BackendState.map(rows, q -> copy(q, "id", "title", "content", "type", "picList", "userId")),
                    "pgTotalPageNum", 1);
        });

        routes.put("quickreply/addQuickReply", r -> {
            JSONObject q = s.insert("quickReplies", obj("userId", r.userId(), "type", r.integer("type", 0),
                    "title", r.needStr("title"), "content", r.str("content", ""), "picList", BackendState.picList(r)));
            return copy(q, "id", "title", "content", "type", "picList");
        });

        routes.put("quickreply/updateQuickReply", r -> {
            JSONObject q = s.get("quickReplies", r.need("id"));
            if (q.optLong("userId") != r.userId()) throw new ApiError(1041, "只能修改自己的快捷回复");
            put(q, "title", r.needStr("title"));
            put(q, "content", r.str("content", ""));
            put(q, "picList", BackendState.picList(r));
            return copy(q, "id", "title", "content", "type", "picList");
        });

        routes.put("quickreply/deleteQuickReply", r -> {
            JSONObject q = s.get("quickReplies", r.need("id"));
            if (q.optLong("userId") != r.userId()) throw new ApiError(1041, "只能删除自己的快捷回复");
            s.remove("quickReplies", q.optLong("id"));
            return obj("id", q.optLong("id"));
        });

        // ---- events (record reminders and notices sent to users)

        routes.put("event/findEventList", r -> {
            long me = r.userId(), clinicId = r.lng("clinicId", 0);
            int type = r.integer("type", 0);
            List<JSONObject> rows = s.where("events", e -> e.optLong("toUserId") == me && (type <= 0 || e.optInt("type") == type)
                    && (clinicId <= 0 || e.optLong("fromClinicId") == clinicId));
            BackendState.sortBy(rows, "createTime", true);
            return obj("resultMap", obj("eventList", BackendState.map(rows, e -> {
                JSONObject v = copy(e, "id", "type", "title", "content", "picList", "createTime", "fromType", "carePatientFlag");
                JSONObject u = s.userView(e.optLong("fromUserId"));
                if (u != null) put(v, "fromUser", u);
                JSONObject c = s.find("clinics", e.optLong("fromClinicId"));
                if (c != null) put(v, "fromClinic", copy(c, "id", "name", "coverPicLink", "creator"));
                return v;
            })));
        });

        routes.put("event/addEvent", r -> {
            List<String> to = r.list("userIdSet");
            if (to.isEmpty()) throw new ApiError(1001, "参数错误: userIdSet");
            JSONArray ids = new JSONArray();
            for (String u : to) {
                long uid = Req.toLong(u, 0);
                if (s.find("users", uid) == null) continue;
                JSONObject e = s.insert("events", obj("type", r.integer("type", 0), "fromUserId", r.lng("fromUserId", r.userId()),
                        "toUserId", uid, "fromClinicId", r.lng("clinicId", 0), "title", r.str("title", ""),
                        "content", r.str("content", ""), "carePatientFlag", r.integer("carePatientFlag", 0),
                        "fromType", r.integer("fromType", 0), "picList", BackendState.picList(r), "createTime", BackendState.now()));
                ids.put(e.optLong("id"));
            }
            return obj("idList", ids, "count", ids.length());
        });
    }

    // ---- views and helpers

    static int praiseCount(JSONObject o) {
        JSONArray a = o.optJSONArray("praiseUserIds");
        return a == null ? 0 : a.length();
    }

    static void checkTarget(BackendState s, long refId, int type) {
        String[] tables = {"news", "shows", "dossierRecords", "orders", "dossiers", "comments", "clinics"};
        if (type < 0 || type >= tables.length) throw new ApiError(1001, "参数错误: type");
        s.get(tables[type], refId);
    }

    static JSONObject commentView(BackendState s, JSONObject c, long me) {
        JSONObject v = copy(c, "id", "refId", "type", "creator", "content", "createTime", "picList");
        put(v, "praiseCount", praiseCount(c));
        put(v, "praiseStatus", BackendState.contains(c.optJSONArray("praiseUserIds"), me) ? 1 : 0);
        JSONObject u = s.userView(c.optLong("creator"));
        put(v, "user", u == null ? obj("id", c.optLong("creator"), "name", "") : u);
        if (u != null && u.has("myClinic")) put(v, "myClinic", u.opt("myClinic"));
        if (c.optInt("type") != 5) {
            List<JSONObject> replies = s.where("comments", x -> x.optInt("type") == 5 && x.optLong("refId") == c.optLong("id"));
            BackendState.sortBy(replies, "createTime", false);
            put(v, "commentList", BackendState.map(replies, x -> commentView(s, x, me)));
        }
        return v;
    }

    static JSONObject newsView(BackendState s, JSONObject n, long me) {
        JSONObject v = copy(n, "id", "type", "title", "desc", "url", "coverPicLink", "picList", "musicList", "createTime",
                "creator", "clinicId");
        long id = n.optLong("id");
        put(v, "commentCount", s.where("comments", c -> c.optInt("type") == 0 && c.optLong("refId") == id).size());
        put(v, "praiseCount", s.where("praises", p -> p.optInt("type") == 0 && p.optLong("refId") == id).size());
        put(v, "praiseStatus", s.first("praises", p -> p.optInt("type") == 0 && p.optLong("refId") == id && p.optLong("userId") == me) != null ? 1 : 0);
        JSONObject c = s.find("clinics", n.optLong("clinicId"));
        if (c != null) {
            put(v, "clinic", copy(c, "id", "name", "coverPicLink", "creator"));
            put(v, "clinicTitle", c.optString("name"));
        }
        JSONObject u = s.userView(n.optLong("creator"));
        if (u != null) {
            put(v, "user", u);
            put(v, "doctorTitle", u.optString("jobTitle"));
        }
        return v;
    }

    static JSONObject showView(BackendState s, JSONObject x, long me) {
        JSONObject v = copy(x, "id", "creator", "clinicId", "content", "publicFlag", "advertFlag", "sort", "picList", "createTime");
        put(v, "praiseNum", praiseCount(x));
        put(v, "praiseStatus", BackendState.contains(x.optJSONArray("praiseUserIds"), me) ? 1 : 0);
        put(v, "commentNum", s.where("comments", c -> c.optInt("type") == 1 && c.optLong("refId") == x.optLong("id")).size());
        JSONObject u = s.userView(x.optLong("creator"));
        put(v, "user", u == null ? obj("id", x.optLong("creator"), "name", "") : u);
        JSONObject c = s.find("clinics", x.optLong("clinicId"));
        if (c != null) {
            put(v, "clinic", copy(c, "id", "name", "creator", "coverPicLink"));
            put(v, "myClinic", copy(c, "id", "name", "creator"));
        }
        return v;
    }

    /** A patient's records are open to the patient and to doctors/clinics holding an authFlag 1 authority. */
    static boolean maySee(BackendState s, JSONObject me, long patientId) {
        long uid = me == null ? 0 : me.optLong("id");
        if (uid == patientId) return true;
        return s.first("authorities", a -> a.optLong("patientId") == patientId && a.optInt("authFlag") == 1
                && (a.optLong("doctorId") == uid || (a.optLong("clinicId") > 0 && ClinicApi.worksAt(s, uid, a.optLong("clinicId"))))) != null;
    }

    static void dossierFields(BackendState s, JSONObject d, Req r) {
        put(d, "title", r.needStr("title"));
        for (String k : new String[] {"name", "idcard", "patientCondition", "diagnosisResults", "handleNumber"})
            if (r.has(k)) put(d, k, r.str(k));
        if (r.has("gender")) put(d, "gender", r.integer("gender", 0));
        for (String k : new String[] {"departmentId", "birthday", "handleDay"}) if (r.lng(k, 0) > 0) put(d, k, r.lng(k, 0));
        put(d, "picList", BackendState.picList(r));
    }

    /** How complete a record is, in percent: the share of its ten fields that are filled. */
    static int complete(JSONObject d) {
        int filled = 0;
        for (String k : new String[] {"title", "name", "idcard", "patientCondition", "diagnosisResults"})
            if (!d.optString(k).trim().isEmpty()) filled++;
        for (String k : new String[] {"departmentId", "birthday", "handleDay"}) if (d.optLong(k) > 0) filled++;
        if (d.has("gender")) filled++;
        if (d.optJSONArray("picList") != null && d.optJSONArray("picList").length() > 0) filled++;
        return filled * 10;
    }

    static JSONObject department(BackendState s, long id) {
        for (JSONObject p : s.table("departments")) {
            if (p.optLong("id") == id) return copy(p, "id", "name");
            for (JSONObject c : BackendState.list(p.optJSONArray("departmentList")))
                if (c.optLong("id") == id) return obj("id", id, "name", c.optString("name"), "parentId", p.optLong("id"), "parentName", p.optString("name"));
        }
        return null;
    }

    static JSONObject dossierView(BackendState s, JSONObject d, boolean detail) {
        JSONObject v = BackendState.copyAll(d);
        put(v, "age", BackendState.age(d.optLong("birthday")));
        put(v, "complete", complete(d));
        JSONObject dep = department(s, d.optLong("departmentId"));
        if (dep != null) put(v, "department", dep);
        if (detail) {
            List<JSONObject> records = s.where("dossierRecords", x -> x.optLong("dossierId") == d.optLong("id"));
            BackendState.sortBy(records, "doctorTime", true);
            put(v, "dossierRecordList", BackendState.map(records, x -> recordView(s, x)));
            List<JSONObject> comments = s.where("comments", c -> c.optInt("type") == 4 && c.optLong("refId") == d.optLong("id"));
            BackendState.sortBy(comments, "createTime", true);
            put(v, "commentList", BackendState.map(comments, c -> commentView(s, c, 0)));
        }
        return v;
    }

    static void recordFields(JSONObject x, Req r) {
        put(x, "title", r.needStr("title"));
        put(x, "content", r.str("content", ""));
        if (r.lng("doctorTime", 0) > 0) put(x, "doctorTime", r.lng("doctorTime", 0));
        put(x, "picList", BackendState.picList(r));
    }

    static JSONObject recordView(BackendState s, JSONObject x) {
        JSONObject v = BackendState.copyAll(x);
        List<JSONObject> comments = s.where("comments", c -> c.optInt("type") == 2 && c.optLong("refId") == x.optLong("id"));
        BackendState.sortBy(comments, "createTime", true);
        put(v, "commentList", BackendState.map(comments, c -> commentView(s, c, 0)));
        return v;
    }
}
