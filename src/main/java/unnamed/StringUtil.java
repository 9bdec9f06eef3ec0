/*
 * Cuts a fixed-length prefix from long user ids.
 */
package unnamed;

/**
 * String helpers of the IM ids.
 */
public class StringUtil {

    private static final int PREFIX_LENGTH = 8;

    /** The 8-character app-key prefix of a long user id, or "" for a shorter id. */
    public static String getAppKeyPrefix(String longUserId) {
        if (longUserId == null || longUserId.length() < PREFIX_LENGTH) {
            return "";
        }
        // An id of exactly 8 characters comes back whole; "abcdefgh123" gives "abcdefgh".
        return longUserId.substring(0, PREFIX_LENGTH);
    }
}
