/*
 * One shared instance holds a URL-keyed map of decoded frame lists; cacheFrames and hasCached lock
 * that instance so threads see one consistent map, while parse touches no shared state.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Smileys of the chat: turns message text into what the chat shows, and keeps the decoded frames
 * of animated images by URL.
 */
public class SmileyParser {

    private static final SmileyParser instance = new SmileyParser();

    private final Map<String, List<Frame>> frames = new HashMap<String, List<Frame>>();

    public static SmileyParser getInstance() {
        return instance;
    }

    /**
     * The text as the chat shows it, smileys at the given size. The app ships no smiley images,
     * so the text shows as it is.
     */
    public CharSequence parse(Context context, String text, int size, boolean clickable) {
        // A null text becomes an empty span rather than throwing.
        return new SpannableString(text == null ? "" : text);
    }

    public synchronized void cacheFrames(String url, List<Frame> decoded) {
        // A second call with the same URL replaces the earlier frames.
        frames.put(url, decoded);
    }

    public synchronized boolean hasCached(String url) {
        return frames.containsKey(url);
    }
}
