/*
 * Throttles clicks app-wide through one static timestamp: a call passes when it is the first or
 * comes over interval ms after the last passing call.
 */
package unnamed;

/**
 * 点击防护工具
 */

public class ClickGuard {

    private static long lastClickTime = 0;

    public static boolean isIntervalElapsed(int interval) {
        boolean result = false;
        long current = System.currentTimeMillis();
        if(lastClickTime == 0) {
            lastClickTime = current;
            result = true;
        } else {
            long step = current - lastClickTime;
            // Rejected calls keep the old time: with 100, passes at 1000, 1080 fails, 1101 passes.
            if(step > interval) {
                lastClickTime = current;
                result = true;
            }
        }

        return result;
    }

    @Deprecated
    public static boolean checkClickInterval() {
        return isIntervalElapsed(100);
    }

    public static boolean isClickAllowed() {
        // 100ms
        return isIntervalElapsed(100);
    }
}
