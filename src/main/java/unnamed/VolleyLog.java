/*
 * Formats messages with String.format and hands them to Logger under one fixed tag. A format that
 * needs more arguments than it is given throws before anything is logged.
 */
package unnamed;

/**
 * Log of the image request queue: messages are formatted with String.format.
 */
public class VolleyLog {

    private static final String TAG = "Volley";

    public static void d(String format, Object... args) {
        Logger.d(TAG, String.format(format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Logger.e(TAG, String.format(format, args), tr);
    }
}
