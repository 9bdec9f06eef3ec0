/*
 * Keeps one WXContextDefault per account string for the whole process, creating it on first
 * request; entries are never removed.
 */
package unnamed;

import com.alibaba.mobileim.channel.service.WXContextDefault;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContextRegistry {

    private static Map<String, WXContextDefault> contexts = new ConcurrentHashMap<String, WXContextDefault>(1);
    private static ContextRegistry instance = new ContextRegistry();
    public static ContextRegistry getInstance() {
        return instance;
    }


    public WXContextDefault getContext(String account) {
        // Locking the map makes lookup and insert one step, so two threads asking for a new
        // account cannot create two contexts.
        synchronized (contexts) {
            WXContextDefault retCtx = contexts.get(account);
            if (retCtx == null) {
                retCtx = new WXContextDefault(account);
                contexts.put(account, retCtx);
            }
            return retCtx;
        }
    }

}
