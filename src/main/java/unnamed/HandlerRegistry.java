/*
 * Maps host names from action URIs to the handler objects that ActionBridge calls into.
 * getInstance lazily creates one shared registry, though the public constructor also allows
 * separate ones. An unknown key returns null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class HandlerRegistry {
    private static HandlerRegistry instance;

    private Map<String, Object> objects = new HashMap<String, Object>();

    public static synchronized HandlerRegistry getInstance(){
        if (null == instance) {
            instance = new HandlerRegistry();
        }

        return instance;
    }

    public HandlerRegistry() {
    }

    @Deprecated
    public void putObject(String key, Object object) {
        objects.put(key, object);
    }

    public Object getObject(String key){
        return objects.get(key);
    }

}
