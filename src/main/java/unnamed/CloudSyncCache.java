/*
 * Keeps a process-wide set of non-empty ids in a static map; each method locks the class, so calls
 * from different threads never interleave.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CloudSyncCache {

	private static Map<String,String> cache = new HashMap<String, String>();
	
	public synchronized static boolean contains(String id){
		// A null or empty id is never stored, so it reports false without touching the map.
		return TextUtils.isEmpty(id)?false:cache.containsKey(id);
	}
	
	public synchronized static void add(String id){
		if(!TextUtils.isEmpty(id)){
			cache.put(id, id);
		}
	}
	
	public synchronized static void clear(String id){
		if(!TextUtils.isEmpty(id)){
			cache.remove(id);
		}
	}

	public synchronized static void clearAll(){
		cache.clear();
	}
}
