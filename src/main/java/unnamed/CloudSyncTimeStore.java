/*
 * Records, per account, user and conversation, which time spans of cloud messages are already
 * synced, so the next pull can ask only for a gap. Ranges are stored in prefs as a JSON array of
 * [start,end] pairs. Every load, save and add passes through mergeDurations, which keeps the list
 * sorted by start and free of overlaps. findDuration and getHoleDuration walk that ordered list to
 * find the next unsynced span, and isCovered tests whether a span is already held by one range.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The time ranges (in seconds) of each conversation whose messages have been synced from the
 * cloud, kept in prefs per account. A range runs from its start (the newer bound) back to its end
 * (the older bound); an end of -1 means the range is open towards older messages. Lists are kept
 * newest first, without overlaps.
 */
public class CloudSyncTimeStore {

    /**
     * One store per account id, kept for the life of the process. The map is only touched inside
     * the synchronized getInstance.
     */
    private static final Map<String, CloudSyncTimeStore> stores = new HashMap<String, CloudSyncTimeStore>();

    /**
     * Sorts by start time, descending. Collections.sort is stable, so ranges with equal starts
     * keep their relative order.
     */
    private static final Comparator<CloudSyncRequestTimeDuration> NEWEST_FIRST =
            new Comparator<CloudSyncRequestTimeDuration>() {
                @Override
                public int compare(CloudSyncRequestTimeDuration a, CloudSyncRequestTimeDuration b) {
                    return Long.compare(b.getStartTime(), a.getStartTime());
                }
            };

    private final String accountId;

    private CloudSyncTimeStore(String accountId) {
        this.accountId = accountId;
    }

    public static synchronized CloudSyncTimeStore getInstance(String accountId) {
        CloudSyncTimeStore store = stores.get(accountId);
        if (store == null) {
            store = new CloudSyncTimeStore(accountId);
            stores.put(accountId, store);
        }
        return store;
    }

    /** The stored ranges of the conversation, newest first. */
    public List<CloudSyncRequestTimeDuration> loadDurations(String conversationId, String userId,
                                                            Context context) {
        List<CloudSyncRequestTimeDuration> durations = new ArrayList<CloudSyncRequestTimeDuration>();
        // Nothing stored, or an empty string, gives an empty list.
        String stored = PrefsUtils.getString(context, key(conversationId, userId));
        if (!TextUtils.isEmpty(stored)) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray range = array.getJSONArray(i);
                    durations.add(new CloudSyncRequestTimeDuration(range.getLong(0), range.getLong(1)));
                }
            } catch (JSONException e) {
                Logger.w("CloudSyncTimeStore", e);
            }
        }
        // The ranges are merged on load too, so an unsorted or overlapping stored list still comes
        // back normalized.
        mergeDurations(durations);
        return durations;
    }

    /** Stores the ranges (merged) and returns them. */
    public List<CloudSyncRequestTimeDuration> saveDurations(String conversationId,
                                                            List<CloudSyncRequestTimeDuration> durations,
                                                            String userId, Context context) {
        // The caller's list is sorted and merged in place, and that same list is returned, so the
        // caller sees the change.
        mergeDurations(durations);
        JSONArray array = new JSONArray();
        for (CloudSyncRequestTimeDuration d : durations) {
            JSONArray range = new JSONArray();
            range.put(d.getStartTime());
            range.put(d.getEndTime());
            array.put(range);
        }
        PrefsUtils.putString(context, key(conversationId, userId), array.toString());
        return durations;
    }

    /** Adds the range between the two times (either order) and merges. */
    public void addDuration(List<CloudSyncRequestTimeDuration> durations, long time1, long time2) {
        // The larger time becomes the start, since ranges run from newer to older:
        // addDuration(list, 20, 90) adds [90,20].
        durations.add(new CloudSyncRequestTimeDuration(Math.max(time1, time2), Math.min(time1, time2)));
        mergeDurations(durations);
    }

    /** Sorts the ranges newest first and joins those that overlap or touch. */
    public void mergeDurations(List<CloudSyncRequestTimeDuration> durations) {
        Collections.sort(durations, NEWEST_FIRST);
        // The index moves only when no merge happens, so a merged range is tested again against
        // its new neighbour. [100,50],[60,20],[25,5] collapses to [100,5] without the index ever
        // advancing.
        for (int i = 0; i + 1 < durations.size(); ) {
            CloudSyncRequestTimeDuration newer = durations.get(i);
            CloudSyncRequestTimeDuration older = durations.get(i + 1);
            // Two neighbours merge when the newer range is open below, or when the older one
            // starts at or after the newer one's end. [100,50] with [60,20] gives [100,20], while
            // [100,50] with [40,10] stays apart.
            if (newer.getEndTime() == -1 || older.getStartTime() >= newer.getEndTime()) {
                // An open end on either side keeps the merged range open; otherwise the lower of
                // the two ends is kept.
                long end = newer.getEndTime() == -1 || older.getEndTime() == -1 ? -1
                        : Math.min(newer.getEndTime(), older.getEndTime());
                durations.set(i, new CloudSyncRequestTimeDuration(newer.getStartTime(), end));
                durations.remove(i + 1);
            } else {
                i++;
            }
        }
    }

    /**
     * The unsynced gap at or below the time: it starts at the time (or, when a range covers the
     * time, at that range's older end) and ends at the next older range (-1 when there is none).
     */
    public CloudSyncRequestTimeDuration findDuration(List<CloudSyncRequestTimeDuration> durations,
                                                     long time, boolean covered) {
        long gapStart = time;
        for (CloudSyncRequestTimeDuration d : durations) {
            // A range that starts at or above the gap start and ends at or below it covers that
            // point, so the gap start moves down to its end. With [100,50],[40,10] and time 100,
            // the start moves to 50, the next range starts below 50, and [50,40] is returned. With
            // time 120, the first range already starts below 120, so [120,100] is returned.
            if (d.getStartTime() >= gapStart && (d.getEndTime() == -1 || d.getEndTime() <= gapStart)) {
                gapStart = d.getEndTime();
            } else if (d.getStartTime() < gapStart) {
                return new CloudSyncRequestTimeDuration(gapStart, d.getStartTime());
            }
        }
        // No older range was met, so the gap stays open towards older messages.
        return new CloudSyncRequestTimeDuration(gapStart, -1);
    }

    /** The newest gap: below the newest range (from now when there is none). */
    public CloudSyncRequestTimeDuration getHoleDuration(List<CloudSyncRequestTimeDuration> durations) {
        if (durations == null || durations.isEmpty()) {
            // With nothing synced, the whole history from now downwards is one open gap.
            return new CloudSyncRequestTimeDuration(System.currentTimeMillis() / 1000, -1);
        }
        // The search starts at the newest range's own start, so that range covers it and the gap
        // begins at its end.
        return findDuration(durations, durations.get(0).getStartTime(), false);
    }

    /** The newest synced range (the one the first pull made); an empty range at now when none. */
    public CloudSyncRequestTimeDuration getBatchDuration(List<CloudSyncRequestTimeDuration> durations) {
        if (durations == null || durations.isEmpty()) {
            long now = System.currentTimeMillis() / 1000;
            // Start and end are both now, so the range spans nothing.
            return new CloudSyncRequestTimeDuration(now, now);
        }
        return durations.get(0);
    }

    /** Whether one synced range covers the whole span from the newer time back to the older one. */
    public boolean isCovered(List<CloudSyncRequestTimeDuration> durations, long newer, long older) {
        for (CloudSyncRequestTimeDuration d : durations) {
            // Open-ended ranges never count, however far they reach: [100,-1] does not cover 90
            // down to 50, while [100,40] does.
            if (d.getStartTime() >= newer && d.getEndTime() != -1 && d.getEndTime() <= older) {
                return true;
            }
        }
        return false;
    }

    private String key(String conversationId, String userId) {
        // The key joins account, user and conversation, so each combination keeps its own list.
        return "cloudTimeLine_" + accountId + "_" + userId + "_" + conversationId;
    }
}
