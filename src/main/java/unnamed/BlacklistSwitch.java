/*
 * A one-way, process-wide flag: it starts false and enable() sets it true.
 */
package unnamed;

/**
 * Switch of the blacklist feature. While it is off, the blacklist is not synced after login and
 * nobody counts as blacklisted.
 */
public class BlacklistSwitch {

    /**
     * volatile, so a call to enable() on one thread is seen by isEnabled() on other threads.
     */
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    /** Turned on by the host app that uses the blacklist. */
    public static void enable() {
        enabled = true;
    }
}
