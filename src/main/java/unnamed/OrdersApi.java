/*
 * Keeps the app's order lists in one static map shared by every caller, keyed by category, and
 * sends the order actions to the server. Pages arrive through saveCache, and the lists are patched
 * in place when a single order changes category (addToCategory, removeFromCategory). getCache
 * hands out the stored list itself, so edits made by a caller show up in the cache. The action
 * methods wrap the caller's callback in ActionHandler, which turns the reply into a single result
 * code. sortByField and groupByDoctor only reorder copies of a list and never touch the cache.
 */
package unnamed;

import android.app.Activity;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Order actions (schedule, cancel the schedule, change the status) and the order lists shared by
 * the order tabs, kept per category (TimerPlan, UnTimerPlan, Finish, Unfinish, NonPayment, Cancel).
 * The callbacks get the result code first, 0 meaning success.
 */
public class OrdersApi {

    /**
     * Category key to the list of loaded order objects; a key is absent until its first page is
     * saved, and clear() drops all keys.
     */
    private static Map<String, ArrayList<JSONObject>> cache = new HashMap<>();

    /**
     * Schedules the order at timeMs (milliseconds as text); the callback gets the code and the
     * schedule time.
     */
    public static void scheduleOrder(Activity activity, long id, final String timeMs, String tip, final ResultCallback callback) {
        // timeMs must parse as a long, since Long.valueOf below throws otherwise, and that only
        // happens after the server has already accepted the schedule.
        ApiRequests.addOrderSchedule(activity, id, timeMs, tip, new ActionHandler(activity, callback) {
            @Override
            protected void onDone() {
                // Overrides ActionHandler.onDone, so success also carries the schedule time, e.g.
                // "1500000000000" becomes 1500000000000L.
                callback.onResult(0, Long.valueOf(timeMs));
            }
        });
    }

    public static void cancelSchedule(Activity activity, long id, ResultCallback callback) {
        ApiRequests.cancelOrderSchedule(activity, id, new ActionHandler(activity, callback));
    }

    public static void updateStatus(Activity activity, int id, int status, String message, ResultCallback callback) {
        ApiRequests.updateOrderStatus(activity, id, status, message, new ActionHandler(activity, callback));
    }

    /**
     * Answers the callback with 0 on success, with the server's code (after the usual status
     * handling) on a refusal and with -1 when the request failed.
     */
    private static class ActionHandler extends LoginCallback {
        private ResultCallback callback;

        ActionHandler(Activity activity, ResultCallback callback) {
            super(activity);
            this.callback = callback;
        }

        /**
         * The success step, kept apart so subclasses (see scheduleOrder) can add data to the
         * result.
         */
        protected void onDone() {
            callback.onResult(0);
        }

        @Override
        public void onSuccess(Response response, JSONObject obj) {
            // optInt gives 0 when resCode is missing, so a reply without it counts as success.
            int resCode = obj.optInt("resCode");
            if (resCode == 0) {
                onDone();
            } else {
                // The refusal goes to the inherited handleStatus first, then the caller gets the
                // server's nonzero code.
                handleStatus(resCode, obj.optString("resMsg"));
                callback.onResult(resCode);
            }
        }

        @Override
        public void onFailure(Request request, IOException e) {
            callback.onResult(-1);
        }
    }

    /**
     * The cached list of the category; an empty list when none was loaded.
     */
    public static ArrayList<JSONObject> getCache(String key) {
        ArrayList<JSONObject> list = cache.get(key);
        // The empty list for an unknown key is new and never stored, so adding to it does not
        // create the category.
        return list != null ? list : new ArrayList<JSONObject>();
    }

    /**
     * Replaces the category's list on a refresh, else appends the page to it.
     */
    public static void saveCache(String key, ArrayList<JSONObject> orders, boolean isRefresh) {
        ArrayList<JSONObject> list = cache.get(key);
        // A refresh starts a new list, so lists already handed out by getCache stop following the
        // cache after a refresh.
        if (list == null || isRefresh) {
            list = new ArrayList<>();
            cache.put(key, list);
        }
        list.addAll(orders);
    }

    /**
     * Adds the order to a category already loaded, unless it is there.
     */
    public static void addToCategory(String key, JSONObject order) {
        ArrayList<JSONObject> list = cache.get(key);
        // Only categories already loaded are touched. The order goes to the front, so it shows
        // first, and a second add of the same id is ignored.
        if (list != null && indexOf(list, order.optLong("id")) == -1) {
            list.add(0, order);
        }
    }

    public static void removeFromCategory(String key, long id) {
        ArrayList<JSONObject> list = cache.get(key);
        if (list != null) {
            int index = indexOf(list, id);
            if (index != -1) {
                list.remove(index);
            }
        }
    }

    /**
     * Linear search by the "id" field; an order without an id reads as 0 through optLong.
     */
    private static int indexOf(ArrayList<JSONObject> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).optLong("id") == id) {
                return i;
            }
        }
        return -1;
    }

    public static void clear() {
        cache.clear();
    }

    /**
     * The orders by the given time field, latest first (the order the server pages in).
     */
    public static ArrayList<JSONObject> sortByField(final String field, ArrayList<JSONObject> orders) {
        // Works on a copy, so the cached or passed-in list keeps its order.
        ArrayList<JSONObject> sorted = new ArrayList<>(orders);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                long x = a.optLong(field);
                long y = b.optLong(field);
                // Descending: with x=5 and y=3 it returns -1, so a comes first. A missing field
                // reads as 0 and sorts last.
                return x == y ? 0 : (x > y ? -1 : 1);
            }
        });
        return sorted;
    }

    /**
     * The orders with each doctor's (or remark's) orders together, groups in the order they first
     * appear; the group names are those the order list shows.
     */
    public static ArrayList<JSONObject> groupByDoctor(ArrayList<JSONObject> orders) {
        // LinkedHashMap keeps the groups in first-seen order: A(doctor X), B(remark R), C(doctor
        // X) become A, C, B.
        Map<String, ArrayList<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject order : orders) {
            // "#" collects orders with neither a doctor nor a clinic remark. A doctor wins over a
            // remark, and a remark title equal to a doctor's name joins that doctor's group.
            String name = "#";
            JSONObject doctor = order.optJSONObject("doctor");
            JSONObject remark = order.optJSONObject("clinicRemark");
            if (doctor != null) {
                name = doctor.optString("name");
            } else if (remark != null) {
                name = remark.optString("title");
            }
            ArrayList<JSONObject> group = groups.get(name);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(name, group);
            }
            group.add(order);
        }
        ArrayList<JSONObject> grouped = new ArrayList<>();
        for (ArrayList<JSONObject> group : groups.values()) {
            grouped.addAll(group);
        }
        return grouped;
    }
}
