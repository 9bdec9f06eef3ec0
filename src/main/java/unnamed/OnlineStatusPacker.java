/*
 * Parses a semicolon-separated status reply into a map from user id to OnlineStatus.
 * parseStatusLine reads each piece as an index into the uid list plus a status number, and the
 * index picks the user id. It only unpacks; packData returns null.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.itf.JsonPacker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineStatusPacker implements JsonPacker {
    
    private final static String TAG = OnlineStatusPacker.class.getSimpleName();
    
    /**
     * Set only by the list constructor, and read by unpackData to turn indices into user ids.
     */
    private List<String> uids;

    private Map<String,IOnlineContact> onlineStatuses = new HashMap<String,IOnlineContact>();
    
    private final static String PRE_UID_TOKEN = "s.user:";

    public OnlineStatusPacker() {

    }

    OnlineStatusPacker(List<String> uids) {
        this.uids = uids;
    }

    public Map<String,IOnlineContact> getOnlineStatuses() {
        return this.onlineStatuses;
    }

    @Override
    public String packData() {
        return null;
    }

    @Override
    public int unpackData(String str) {
        if (str == null) {
            return -1;
        }
        final String split = ";";
        String[] status = str.split(split);
        final int size = uids.size();
        for (String s : status) {
            int[] out = parseStatusLine(s);
            // Pieces that do not parse, including empty ones, are skipped rather than failing the
            // call.
            if (out == null || out.length != 2) {
                continue;
            }
            // An index past the end of the list fails the whole call, though entries already added
            // stay in the map.
            if (out[0] >= size) {// 越界
                return -1;
            }
            OnlineStatus con = new OnlineStatus();
            final String userId = uids.get(out[0]);
            // Status number 1 is stored as 0, and every other number as 1.
            if (out[1] == 1) {
                con.setStatus(0);
            } else {
                con.setStatus(1);
            }

            onlineStatuses.put(userId, con);
        }
        return 0;
    }

    private int[] parseStatusLine(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        int[] out = new int[2];
        int start = str.indexOf(']');
        int split = str.indexOf('=');
        // The text between the prefix length and ']' is the index, and the text after the first
        // '=' is the status. For example "s.user:3]=1" gives start 8 and split 9, which yields {3,
        // 1}. The prefix characters themselves are not compared.
        if (start == -1 || split == -1 || start < PRE_UID_TOKEN.length() || str.length() <= PRE_UID_TOKEN.length()) {
            return null;
        }
        String num = str.substring(PRE_UID_TOKEN.length(), start);
        try {
            out[0] = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            Logger.w(TAG, e);
            return null;
        }
        num = str.substring(split + 1);
        try {
            out[1] = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            Logger.w(TAG, e);
            return null;
        }
        return out;
    }
}
