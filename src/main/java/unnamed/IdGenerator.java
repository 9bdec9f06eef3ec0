/*
 * Issues increasing int ids starting at 0, one per call.
 */
package unnamed;

public class IdGenerator {
    private static int counter = 0;

    public static synchronized int nextId() {
        // Post-increment returns the old value, and synchronized keeps concurrent callers from
        // receiving the same one.
        return counter ++;
    }
}
