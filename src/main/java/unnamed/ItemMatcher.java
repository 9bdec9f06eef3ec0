/*
 * Detects item references in chat text using rules read once from a raw XML resource, and turns a
 * match into a lookup URL or the bare id. Each <items> element becomes a MatchItem with prefix,
 * regular, start, end and idargument values. A message matches a rule when it contains the prefix
 * and the regular expression finds a hit. The id is the text after start, searched after the
 * prefix, up to end. matches loads the rules on first use; buildMatchUrl and extractMatchValue do
 * not, and return null until loadItems has run.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.alibaba.mobileim.WXAPI;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class ItemMatcher {
    /**
     * Set even when parsing throws, so loadItems never retries a failed load. matches still calls
     * loadItems while the list is empty, and that call then returns at once.
     */
    private volatile boolean loaded;
    private ArrayList<MatchItem> items;
    private String baseUrl;
    private Context context;
    private static final String TAG = ItemMatcher.class
            .getSimpleName();

    public ItemMatcher() {
        this.items = new ArrayList();
        this.context = AppContext.getContext();
        // Start of every built URL; the encoded login id, "&", the id argument name, "=" and the
        // id are appended to it.
        this.baseUrl = "http://web.wangwang.taobao.com/tbskip/commodityInfo.do?realm=mobile&unick=";
    }

    public synchronized void loadItems() {
        if (!this.loaded) {
            try {
                InputStream input = this.context
                        .getResources()
                        .openRawResource(
                                ResourceUtils.getResourceId(this.context, "raw",
                                        "aliwx_itemmatch"));
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(input, "utf-8");
                // Child tags seen before the first <items> are ignored, and a later <items> start
                // replaces the current item. An item is added only at its closing tag, so an
                // unclosed final <items> is dropped.
                MatchItem matchItem = null;

                // Walks the whole file.
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    switch (e) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (TextUtils.equals(tagName, "items")) {
                            matchItem = new ItemMatcher.MatchItem();
                        } else if (TextUtils.equals(tagName, "querytype")) {
                            if (matchItem != null) {
                                matchItem.setQueryType(parser.nextText());
                            }
                        } else if (TextUtils.equals(tagName, "prefix")) {
                            if (matchItem != null) {
                                matchItem.setPrefix(parser.nextText());
                            }
                        } else if (TextUtils.equals(tagName, "start")) {
                            if (matchItem != null) {
                                matchItem.setStart(parser.nextText());
                            }
                        } else if (TextUtils.equals(tagName, "end")) {
                            if (matchItem != null) {
                                matchItem.setEnd(parser.nextText());
                            }
                        } else if (TextUtils.equals(tagName, "idargument")) {
                            if (matchItem != null) {
                                matchItem.setIdArgument(parser.nextText());
                            }
                        } else if (TextUtils.equals(tagName, "regular")
                                && matchItem != null) {
                            matchItem.setRegular(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals(parser.getName(), "items")
                                && matchItem != null) {
                            this.items.add(matchItem);
                        }
                    }
                }
            } catch (Throwable thr) {
                Logger.w(TAG, thr);
                thr.printStackTrace();
            }

            this.loaded = true;
        }
    }

    /**
     * Lower-cases msg with the default locale, so upper-case letters in prefix, start or end can
     * never be found. Returns the URL for the first rule whose prefix and pattern both hit and
     * whose start occurs after the first prefix occurrence. A rule whose start is missing falls
     * through to the next rule. The pattern hit need not sit at the prefix.
     */
    public synchronized String buildMatchUrl(String msg) {
        if (!TextUtils.isEmpty(msg) && this.items.size() != 0) {
            msg = msg.toLowerCase(Locale.getDefault());
            StringBuilder url = new StringBuilder();
            int size = this.items.size();

            for (int k = 0; k < size; ++k) {
                ItemMatcher.MatchItem item = this.items.get(k);
                int pos = msg.indexOf(item.getPrefix());
                if (pos != -1) {
                    Matcher target = Pattern.compile(item.getRegular())
                            .matcher(msg);
                    if (target.find()) {
                        int startIndex = msg.indexOf(item.getStart(),
                                pos + item.getPrefix().length());
                        if (startIndex != -1) {
                            String substring = msg
                                    .substring(startIndex
                                            + item.getStart().length());
                            // With no end after start, the id runs to the end of the message.
                            int idx = substring.indexOf(item.getEnd());
                            if (idx != -1) {
                                substring = substring.substring(0, idx);
                            }

                            url.append(this.baseUrl);
                            String loginUserId = "";
                            // The login id is URL-encoded as GBK. Any failure, including a null
                            // id, which makes encode throw, leaves it empty, and the URL is still
                            // built.
                            try {
                                loginUserId = URLEncoder.encode(
                                        WXAPI.getInstance().getLoginUserId(),
                                        "GBK");
                            } catch (Exception e) {
                            }
                            url.append(loginUserId).append("&")
                                    .append(item.getIdArgument()).append("=")
                                    .append(substring);
                            return url.toString();
                        }
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Needs only a prefix and a pattern hit, not start, so it can return true where
     * extractMatchValue and buildMatchUrl return null. This method itself is not synchronized;
     * only loadItems is.
     */
    public boolean matches(String msg) {
        if (this.items.size() == 0) {
            this.loadItems();
        }

        if (!TextUtils.isEmpty(msg) && this.items.size() != 0) {
            msg = msg.toLowerCase(Locale.getDefault());
            int size = this.items.size();

            for (int k = 0; k < size; ++k) {
                ItemMatcher.MatchItem item = this.items.get(k);
                int pos = msg.indexOf(item.getPrefix());
                if (pos != -1) {
                    Matcher target = Pattern.compile(item.getRegular())
                            .matcher(msg);
                    if (target.find()) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Same rule selection as buildMatchUrl, returning the id alone. Example: prefix "item.htm",
     * start "id=", end "&" and msg "see item.htm?id=123&x=1" give the tail "123&x=1", which is cut
     * at index 3 to "123".
     */
    public String extractMatchValue(String msg) {
        if (!TextUtils.isEmpty(msg) && this.items.size() != 0) {
            msg = msg.toLowerCase(Locale.getDefault());
            int size = this.items.size();

            for (int k = 0; k < size; ++k) {
                ItemMatcher.MatchItem item = this.items.get(k);
                int target = msg.indexOf(item.getPrefix());
                if (target != -1) {
                    Matcher start = Pattern.compile(item.getRegular())
                            .matcher(msg);
                    if (start.find()) {
                        int pos = msg.indexOf(item.getStart(),
                                target + item.getPrefix().length());
                        if (pos != -1) {
                            String substring = msg
                                    .substring(pos + item.getStart().length());
                            int idx = substring.indexOf(item.getEnd());
                            if (idx != -1) {
                                substring = substring.substring(0, idx);
                            }

                            return substring;
                        }
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Holder for one rule read from the XML. Any field whose tag is absent stays null.
     */
    public class MatchItem {
        private String queryType;
        private String prefix;
        private String start;
        private String end;
        private String idArgument;
        private String regular;

        public MatchItem() {
        }

        public void setQueryType(String queryType) {
            this.queryType = queryType;
        }

        public String getPrefix() {
            return this.prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getStart() {
            return this.start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return this.end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public String getIdArgument() {
            return this.idArgument;
        }

        public void setIdArgument(String idArgument) {
            this.idArgument = idArgument;
        }

        public String getRegular() {
            return this.regular;
        }

        public void setRegular(String regular) {
            this.regular = regular;
        }
    }
}
