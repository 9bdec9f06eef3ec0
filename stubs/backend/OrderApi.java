// Stand-in for the app's server, which cannot be had: orders (lists, detail, status, follow-up
// scheduling, the scheduling calendar) and the income reports, all computed from the order rows.
package backend;

import static backend.BackendState.copy;
import static backend.BackendState.obj;
import static backend.BackendState.put;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderApi {
    /** Order statuses: 2 unpaid, 4 paid not finished, 6 and 8 finished, -1 closed. */
    static final int UNPAID = 2, PAID = 4, DONE = 6, SETTLED = 8, CLOSED = -1;

    static void register(Map<String, BackendServer.Handler> routes, BackendState s) {
        routes.put("order/findOrderListPg", r -> {
            List<String> statuses = r.list("statusList");
            int scheduleFlag = r.integer("scheduleFlag", -1);
            long doctorId = r.lng("doctorId", 0), clinicId = r.lng("clinicId", 0), patientId = r.lng("patientId", 0);
            long serviceId = r.lng("clinicServiceId", -1), day = r.lng("scheduleTime", 0);
            String search = r.str("search", "").trim();
            List<JSONObject> rows = s.where("orders", o -> {
                if (doctorId > 0 && o.optLong("doctorId") != doctorId) return false;
                if (clinicId > 0 && o.optLong("clinicId") != clinicId) return false;
                if (patientId > 0 && o.optLong("patientId") != patientId) return false;
                if (serviceId > -1 && o.optLong("clinicServiceId") != serviceId) return false;
                if (!statuses.isEmpty() && !statuses.contains(String.valueOf(o.optInt("status")))) return false;
                // scheduling only applies to paid orders
                if (scheduleFlag > -1 && statuses.isEmpty() && o.optInt("status") != PAID) return false;
                if (scheduleFlag == 1 && o.optLong("scheduleTime") <= 0) return false;
                if (scheduleFlag == 0 && o.optLong("scheduleTime") > 0) return false;
                if (day > 0 && BackendState.dayStart(o.optLong("scheduleTime")) != BackendState.dayStart(day)) return false;
                return search.isEmpty() || matches(s, o, search);
            });
            BackendState.sortBy(rows, sortField(r, statuses, scheduleFlag), r.integer("descFlag", 1) != 0);
            return BackendState.page(rows, r, o -> orderView(s, o, false));
        });

        routes.put("order/findOrder", r -> orderView(s, s.get("orders", r.need("id")), true));

        routes.put("order/updateOrderStatus", r -> {
            JSONObject o = s.get("orders", r.need("id"));
            int to = (int) r.need("status"), from = o.optInt("status");
            long now = BackendState.now();
            if (to == SETTLED && (from == PAID || from == DONE)) {
                put(o, "finishTime", now);
            } else if (to == DONE && from == PAID) {
                put(o, "finishTime", now);
            } else if (to == CLOSED && (from == UNPAID || from == PAID)) {
                put(o, "cancelTime", now);
                put(o, "cancelReason", r.needStr("message"));
                put(o, "scheduleTime", 0);
            } else {
                throw new ApiError(1020, "订单状态已变更，无法操作");
            }
            put(o, "status", to);
            return obj("id", o.optLong("id"), "status", to);
        });

        routes.put("order/addOrderSchedule", r -> {
            JSONObject o = s.get("orders", r.need("id"));
            if (o.optInt("status") != PAID) throw new ApiError(1020, "订单状态已变更，无法安排复诊");
            long t = r.need("scheduleTime");
            if (t <= 0) throw new ApiError(1001, "参数错误: scheduleTime");
            put(o, "scheduleTime", t);
            put(o, "scheduleTip", r.str("scheduleTip", ""));
            return obj("id", o.optLong("id"), "scheduleTime", t);
        });

        routes.put("order/cancelOrderSchedule", r -> {
            JSONObject o = s.get("orders", r.need("id"));
            if (o.optLong("scheduleTime") <= 0) throw new ApiError(1021, "该订单尚未安排");
            if (o.optInt("status") != PAID) throw new ApiError(1020, "订单状态已变更，无法取消安排");
            put(o, "scheduleTime", 0);
            put(o, "scheduleTip", "");
            return obj("id", o.optLong("id"));
        });

        // the calendar page: today's scheduled patients, plus the days with patients of this month
        routes.put("order/getScheduleManagerPage", r -> {
            List<JSONObject> scheduled = scheduled(s, r);
            long today = BackendState.dayStart(BackendState.now());
            List<JSONObject> todays = new ArrayList<>();
            long first = 0, last = 0;
            for (JSONObject o : scheduled) {
                long d = BackendState.dayStart(o.optLong("scheduleTime"));
                if (d == today && o.optInt("status") == PAID) todays.add(o);
                if (first == 0 || d < first) first = d;
                if (d > last) last = d;
            }
            BackendState.sortBy(todays, "scheduleTime", false);
            JSONObject schedule = obj("firstTime", first == 0 ? today : Math.min(first, today), "lastTime",
                    last == 0 ? today : last, "scheduleList", days(scheduled, BackendState.now()));
            return obj("pgResultList", BackendState.map(todays, o -> orderView(s, o, false)), "pgTotalPageNum", 1,
                    "productSchedule", schedule);
        });

        routes.put("product/findOrderScheduleList", r ->
                obj("scheduleList", days(scheduled(s, r), r.lng("scheduleTime", 0) > 0 ? r.lng("scheduleTime", 0) : BackendState.now())));

        routes.put("order/updateIMFlag", r -> {
            long p = r.need("patientId"), d = r.need("doctorId");
            int flag = r.integer("imFlag", 0);
            List<JSONObject> rows = s.where("orders", o -> o.optLong("patientId") == p && o.optLong("doctorId") == d);
            for (JSONObject o : rows) put(o, "imFlag", flag);
            return obj("imFlag", flag, "count", rows.size());
        });

        // ---- income (income = productPrice of settled orders, by finish time)

        routes.put("report/findIncome", r -> {
            long clinicId = r.lng("clinicId", 0), doctorId = r.lng("doctorId", 0);
            List<JSONObject> mine = s.where("orders", o -> (clinicId <= 0 || o.optLong("clinicId") == clinicId)
                    && (doctorId <= 0 || o.optLong("doctorId") == doctorId));
            long now = BackendState.now(), today = BackendState.dayStart(now);
            List<JSONObject> settled = filter(mine, o -> o.optInt("status") == SETTLED);
            List<JSONObject> open = filter(mine, o -> o.optInt("status") == PAID);
            long week = BackendState.weekStart(now);
            List<JSONObject> day = within(settled, "finishTime", today, BackendState.addDays(today, 1));
            List<JSONObject> prevWeek = within(settled, "finishTime", BackendState.addDays(week, -7), week);
            List<JSONObject> month = within(settled, "finishTime", BackendState.monthStart(now), BackendState.addDays(today, 1));
            List<JSONObject> j7 = within(settled, "finishTime", BackendState.addDays(today, -6), BackendState.addDays(today, 1));
            return obj("dayIncome", sum(day), "dayCount", day.size(),
                    "notFinishIncome", sum(open), "notFinishCount", open.size(),
                    "prevWeekIncome", sum(prevWeek), "prevWeekCount", prevWeek.size(),
                    "monthIncome", sum(month), "monthCount", month.size(),
                    "totalIncome", sum(settled), "totalCount", settled.size(),
                    "j7Income", sum(j7), "j7Count", j7.size(),
                    "reportList", report(j7, "finishTime", "j7"));
        });

        routes.put("report/findIncomeByClinic", r -> {
            long clinicId = r.need("clinicId");
            String type = r.str("findType", "");
            List<JSONObject> rows = incomeOrders(s, r, o -> o.optLong("clinicId") == clinicId);
            String field = timeField(r.list("statusList"));
            JSONArray doctors = new JSONArray(), remarks = new JSONArray();
            for (JSONObject cd : s.where("clinicDoctors", d -> d.optLong("clinicId") == clinicId)) {
                List<JSONObject> of = filter(rows, o -> o.optLong("doctorId") == cd.optLong("doctorId"));
                JSONObject v = copy(cd, "id", "doctorId", "clinicId", "groupId");
                put(v, "doctor", s.userView(cd.optLong("doctorId")));
                doctors.put(obj("clinicDoctor", v, "clinicDoctorFlag", 1, "doctorId", cd.optLong("doctorId"),
                        "income", sum(of), "count", of.size()));
            }
            // doctors who left the clinic but still have orders in range
            List<Long> seen = new ArrayList<>();
            for (JSONObject cd : s.where("clinicDoctors", d -> d.optLong("clinicId") == clinicId)) seen.add(cd.optLong("doctorId"));
            for (JSONObject o : rows) {
                long d = o.optLong("doctorId");
                if (d <= 0 || seen.contains(d)) continue;
                seen.add(d);
                List<JSONObject> of = filter(rows, x -> x.optLong("doctorId") == d);
                doctors.put(obj("clinicDoctor", obj("doctorId", d, "clinicId", clinicId, "doctor", s.userView(d)),
                        "clinicDoctorFlag", 0, "doctorId", d, "income", sum(of), "count", of.size()));
            }
            Map<Long, List<JSONObject>> byRemark = new LinkedHashMap<>();
            for (JSONObject rm : s.where("remarks", x -> x.optLong("clinicId") == clinicId)) byRemark.put(rm.optLong("id"), new ArrayList<>());
            for (JSONObject o : rows) {
                if (o.optLong("doctorId") > 0) continue;
                long id = o.optLong("clinicRemarkId");
                if (!byRemark.containsKey(id)) byRemark.put(id, new ArrayList<>());
                byRemark.get(id).add(o);
            }
            for (Map.Entry<Long, List<JSONObject>> e : byRemark.entrySet()) {
                JSONObject rm = s.find("remarks", e.getKey());
                JSONObject row = obj("remarkId", e.getKey(), "income", sum(e.getValue()), "count", e.getValue().size());
                if (rm != null) put(row, "clinicRemark", copy(rm, "id", "title", "content"));
                remarks.put(row);
            }
            return obj("totalIncome", sum(rows), "totalCount", rows.size(), "doctorReportList", doctors,
                    "remarkReportList", remarks, "reportList", report(rows, field, type));
        });

        routes.put("report/findIncomeByDoctor", r -> {
            long clinicId = r.lng("clinicId", 0), doctorId = r.lng("doctorId", 0), remarkId = r.lng("remarkId", 0);
            List<JSONObject> rows = incomeOrders(s, r, o -> (clinicId <= 0 || o.optLong("clinicId") == clinicId)
                    && (doctorId <= 0 || o.optLong("doctorId") == doctorId)
                    && (remarkId <= 0 || (o.optLong("doctorId") <= 0 && o.optLong("clinicRemarkId") == remarkId)));
            String field = timeField(r.list("statusList"));
            BackendState.sortBy(rows, field, true);
            JSONObject out = BackendState.page(rows, r, o -> orderView(s, o, false));
            put(out, "orderReportList", out.optJSONArray("pgResultList"));
            put(out, "totalIncome", sum(rows));
            put(out, "totalCount", rows.size());
            put(out, "reportList", report(rows, field, r.str("findType", "")));
            return out;
        });
    }

    // ---- orders

    static JSONObject orderView(BackendState s, JSONObject o, boolean detail) {
        JSONObject v = BackendState.copyAll(o);
        JSONObject clinic = s.find("clinics", o.optLong("clinicId"));
        if (clinic != null) put(v, "clinic", copy(s.clinicView(clinic, null), "id", "name", "clinicName", "coverPicLink", "creator"));
        JSONObject doctor = s.userView(o.optLong("doctorId"));
        if (doctor != null) {
            put(v, "doctor", doctor);
            if (doctor.has("tagList")) put(v, "tagList", doctor.opt("tagList"));
        }
        JSONObject patient = s.userView(o.optLong("patientId"));
        if (patient != null) put(v, "patient", patient);
        JSONObject service = s.find("services", o.optLong("clinicServiceId"));
        if (service != null) put(v, "clinicService", copy(service, "id", "name", "type", "coverPicLink", "desc"));
        JSONObject remark = s.find("remarks", o.optLong("clinicRemarkId"));
        if (remark != null) put(v, "clinicRemark", copy(remark, "id", "title", "content"));
        JSONObject hospital = s.find("hospitals", o.optLong("hospitalId"));
        if (hospital != null) put(v, "hospital", copy(hospital, "id", "name", "address", "cityName"));
        JSONObject referral = s.find("clinics", o.optLong("referralClinicId"));
        if (referral != null) put(v, "referralClinic", s.clinicView(referral, null));
        if (detail) {
            List<JSONObject> comments = s.where("comments", c -> c.optInt("type") == 3 && c.optLong("refId") == o.optLong("id"));
            BackendState.sortBy(comments, "createTime", true);
            put(v, "commentList", BackendState.map(comments, c -> ContentApi.commentView(s, c, 0)));
        }
        return v;
    }

    static boolean matches(BackendState s, JSONObject o, String q) {
        if (String.valueOf(o.optLong("id")).equals(q)) return true;
        StringBuilder t = new StringBuilder();
        for (String[] ref : new String[][] {{"users", "patientId"}, {"users", "doctorId"}}) {
            JSONObject u = s.find(ref[0], o.optLong(ref[1]));
            if (u != null) t.append(u.optString("name")).append('\n').append(u.optString("nickName")).append('\n').append(u.optString("mobile")).append('\n');
        }
        JSONObject sv = s.find("services", o.optLong("clinicServiceId"));
        if (sv != null) t.append(sv.optString("name")).append('\n');
        JSONObject rm = s.find("remarks", o.optLong("clinicRemarkId"));
        if (rm != null) t.append(rm.optString("title")).append('\n');
        // the name the doctor (or clinic) gave the patient
        for (JSONObject a : s.where("authorities", a -> a.optLong("patientId") == o.optLong("patientId")
                && ((a.optLong("doctorId") > 0 && a.optLong("doctorId") == o.optLong("doctorId"))
                || (a.optLong("clinicId") > 0 && a.optLong("clinicId") == o.optLong("clinicId")))))
            t.append(a.optString("remark")).append('\n');
        return t.toString().contains(q);
    }

    /** The time an order list is ordered by: the cursor the app sends, else the one its tab implies. */
    static String sortField(Req r, List<String> statuses, int scheduleFlag) {
        String[][] cursors = {{"maxCreateTime", "createTime"}, {"maxPayTime", "payTime"}, {"maxFinishTime", "finishTime"},
                {"maxCancelTime", "cancelTime"}, {"maxScheduleTime", "scheduleTime"}};
        for (String[] c : cursors) if (r.has(c[0])) return c[1];
        if (scheduleFlag == 1) return "scheduleTime";
        if (scheduleFlag == 0) return "payTime";
        return statuses.isEmpty() ? "createTime" : timeField(statuses);
    }

    /** The time that belongs to a status: 2 created, 4 paid, 6/8 finished, -1 cancelled. */
    static String timeField(List<String> statuses) {
        String st = statuses.isEmpty() ? "" : statuses.get(0);
        switch (st) {
            case "4": return "payTime";
            case "6": case "8": return "finishTime";
            case "-1": return "cancelTime";
            default: return "createTime";
        }
    }

    static List<JSONObject> scheduled(BackendState s, Req r) {
        long doctorId = r.lng("doctorId", 0), clinicId = r.lng("clinicId", 0);
        return s.where("orders", o -> o.optLong("scheduleTime") > 0 && o.optInt("status") != CLOSED
                && (doctorId <= 0 || o.optLong("doctorId") == doctorId) && (clinicId <= 0 || o.optLong("clinicId") == clinicId));
    }

    /** Per day of the month holding t: {time (day start), num (patients), notFinishNum (still to see)}. */
    static JSONArray days(List<JSONObject> scheduled, long t) {
        long from = BackendState.monthStart(t), to = BackendState.addMonths(from, 1);
        Map<Long, int[]> m = new java.util.TreeMap<>();
        for (JSONObject o : scheduled) {
            long d = BackendState.dayStart(o.optLong("scheduleTime"));
            if (d < from || d >= to) continue;
            int[] n = m.get(d);
            if (n == null) m.put(d, n = new int[2]);
            n[0]++;
            if (o.optInt("status") == PAID) n[1]++;
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<Long, int[]> e : m.entrySet())
            a.put(obj("time", e.getKey(), "num", e.getValue()[0], "notFinishNum", e.getValue()[1]));
        return a;
    }

    // ---- reports

    /** Orders of the statusList (default 8) inside the findType range: pw last week, m this month, j7 the last 7 days. */
    static List<JSONObject> incomeOrders(BackendState s, Req r, Predicate<JSONObject> scope) {
        List<String> statuses = r.list("statusList");
        if (statuses.isEmpty()) statuses.add(String.valueOf(SETTLED));
        List<String> st = statuses;
        String field = timeField(statuses);
        long[] range = range(r.str("findType", ""));
        return s.where("orders", o -> scope.test(o) && st.contains(String.valueOf(o.optInt("status")))
                && (range == null || (o.optLong(field) >= range[0] && o.optLong(field) < range[1])));
    }

    static long[] range(String findType) {
        long now = BackendState.now(), today = BackendState.dayStart(now), tomorrow = BackendState.addDays(today, 1);
        switch (findType) {
            case "pw": {
                long w = BackendState.weekStart(now);
                return new long[] {BackendState.addDays(w, -7), w};
            }
            case "m": return new long[] {BackendState.monthStart(now), tomorrow};
            case "j7": return new long[] {BackendState.addDays(today, -6), tomorrow};
            default: return null;
        }
    }

    /** Income per day of the range ("yyyy-MM-dd"), or per month ("yyyy-MM") when there is no range. */
    static JSONArray report(List<JSONObject> rows, String field, String findType) {
        long[] range = range(findType);
        JSONArray a = new JSONArray();
        if (range != null) {
            for (long d = range[0]; d < range[1]; d = BackendState.addDays(d, 1)) {
                long end = BackendState.addDays(d, 1);
                List<JSONObject> in = within(rows, field, d, end);
                a.put(obj("time", BackendState.day(d), "income", sum(in), "count", in.size()));
            }
            return a;
        }
        Map<String, List<JSONObject>> months = new java.util.TreeMap<>();
        for (JSONObject o : rows) {
            String m = BackendState.day(o.optLong(field)).substring(0, 7);
            if (!months.containsKey(m)) months.put(m, new ArrayList<>());
            months.get(m).add(o);
        }
        for (Map.Entry<String, List<JSONObject>> e : months.entrySet())
            a.put(obj("time", e.getKey(), "income", sum(e.getValue()), "count", e.getValue().size()));
        return a;
    }

    static List<JSONObject> filter(List<JSONObject> rows, Predicate<JSONObject> p) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : rows) if (p.test(o)) r.add(o);
        return r;
    }

    static List<JSONObject> within(List<JSONObject> rows, String field, long from, long to) {
        return filter(rows, o -> o.optLong(field) >= from && o.optLong(field) < to);
    }

    static int sum(List<JSONObject> rows) {
        int n = 0;
        for (JSONObject o : rows) n += o.optInt("productPrice");
        return n;
    }
}
