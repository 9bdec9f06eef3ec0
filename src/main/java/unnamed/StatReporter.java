/*
 * Counters live in one static SparseArray of three-slot arrays keyed by command id: slot 0
 * requests, slot 1 replies, slot 2 reply bytes. Both report methods lock that array, and get,
 * which creates a missing entry, relies on the caller holding the lock.
 */
package unnamed;

import android.util.SparseArray;

/**
 * Counts the channel's traffic per command: requests sent, and replies received with their bytes.
 * Each count is written to the debug log.
 */
public class StatReporter {

    private static final String TAG = "StatReporter";
    private static final SparseArray<long[]> stats = new SparseArray<long[]>();

    /** A request of the command was sent. */
    public static void reportRequest(int cmdId) {
        synchronized (stats) {
            long[] s = get(cmdId);
            s[0]++;
            Logger.d(TAG, "cmd " + cmdId + " requests:" + s[0]);
        }
    }

    /** A reply or notice of the command arrived with the given number of bytes. */
    public static void report(int cmdId, int length) {
        synchronized (stats) {
            long[] s = get(cmdId);
            s[1]++;
            // Bytes add up in a long, so two 100-byte replies to command 5 log replies:2
            // bytes:200.
            s[2] += length;
            Logger.d(TAG, "cmd " + cmdId + " replies:" + s[1] + " bytes:" + s[2]);
        }
    }

    private static long[] get(int cmdId) {
        long[] s = stats.get(cmdId);
        if (s == null) {
            s = new long[3];
            stats.put(cmdId, s);
        }
        return s;
    }
}
