/*
 * Turns a response's headers into one expiry time, chosen in this order: no-cache or no-store
 * gives 0, then Cache-Control max-age, then the Expires minus Date span, else 0. The same value
 * goes into both expiry fields of the entry, together with the body, the ETag, the server date and
 * the full header map.
 */
package unnamed;

import com.alibaba.android.volley.Cache;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import java.util.Map;

/**
 * Builds the cache entry of a response from its HTTP caching headers (Date, Cache-Control
 * max-age / no-cache / no-store, Expires, ETag). A response that may not be cached gets an entry
 * that is already expired.
 */
public class CacheHeaderParser {

    public static Cache.a parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        // A missing or unparseable Date or Expires header becomes 0, which turns off the Expires
        // rule below.
        long serverDate = parseDate(headers.get("Date"));
        long serverExpires = parseDate(headers.get("Expires"));
        long maxAge = 0;
        boolean hasCacheControl = false;
        boolean noCache = false;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            hasCacheControl = true;
            // Tokens are trimmed, so "public, max-age=60" still matches max-age.
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    noCache = true;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // substring(8) is the text after "max-age="; a bad number is logged and
                        // leaves maxAge at 0, which means the entry expires now.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException e) {
                        Logger.w("CacheHeaderParser", e);
                    }
                }
            }
        }
        long softExpire = 0;
        if (noCache) {
            softExpire = 0;
        } else if (hasCacheControl) {
            softExpire = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            // The server's span is added to the local clock: an Expires 600 s after Date gives now
            // + 600000 ms.
            softExpire = now + (serverExpires - serverDate);
        }
        Cache.a entry = new Cache.a();
        entry.a = response.body;
        entry.b = headers.get("ETag");
        entry.c = serverDate;
        // d and e both get softExpire.
        entry.d = softExpire;
        entry.e = softExpire;
        entry.f = headers;
        return entry;
    }

    /**
     * A null value or an unrecognized date format yields 0 instead of throwing.
     */
    private static long parseDate(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return DateUtils.parseDate(value).getTime();
        } catch (DateParseException e) {
            return 0;
        }
    }
}
