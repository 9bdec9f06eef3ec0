/*
 * Requests contact profiles for a batch of ids and refreshes an adapter when they arrive. Requests
 * are throttled per id to one per minute. The caller's unloadedIds set marks ids in flight: an id
 * is added before the request and removed in both the success and error callbacks. The static
 * lastRequestTimes map is shared by every call, so the throttle applies across callers.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactInfoLoader {

    private static final String TAG = ContactInfoLoader.class.getSimpleName();

    /**
     * Maps each id to the wall-clock time of its last request, in milliseconds.
     */
    private static Map<String,Long> lastRequestTimes = new HashMap<String, Long>();

    public static void loadContactsIfNeeded(final Set<String> contactIds,
                                         final Set<String> unloadedIds,
                                         final IWwAsyncBaseAdapter adapter,
                                         final Activity activity,
                                         final int limit) {
        if(contactIds == null || contactIds.size() <= 0 ||
                unloadedIds == null || activity == null) {
            return;
        }

        // contactIds is capped at limit first; with limit 10 and 14 ids, only 10 remain to be
        // checked.
        trimSet(contactIds, limit);
        final List<String> idsToLoad = new ArrayList<String>();
        for(String id : contactIds) {
            // Ids already in unloadedIds are in flight and skipped. Others are requested if they
            // were never requested or were last requested at least 60000 ms ago; a request at t=0
            // blocks the id until t=60000.
            if(!unloadedIds.contains(id)) {
                Long lastRequestTime = lastRequestTimes.get(id);
                if(lastRequestTime == null || System.currentTimeMillis() - lastRequestTime >= 60000) {
                    lastRequestTimes.put(id, System.currentTimeMillis());
                    idsToLoad.add(id);
                    unloadedIds.add(id);
                }
            }
        }

        // Called even when every id was skipped and idsToLoad is empty.
        WXAPI.getInstance().loadContactInfo(idsToLoad, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                for(String id : idsToLoad) {
                    unloadedIds.remove(id);
                }
                // On success the whole caller set is cleared, not only the loaded ids. The adapter
                // refresh is skipped once the activity is finishing.
                contactIds.clear();
                if (activity != null && !activity.isFinishing()) {
                    adapter.notifyDataSetChangedWithAsyncLoad();
                }
            }
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int arg0, String arg1) {
                for(String id : idsToLoad) {
                    unloadedIds.remove(id);
                }
            }});
    }

    /**
     * Removes the first set.size() - size elements in iteration order; 12 elements with size 10
     * removes the first 2, so which ones go depends on the set's ordering.
     */
    public static void trimSet(final Set set, final int size) {

        if(set == null || set.size() <= size) {
            return;
        }

        Object[] toRemove = new Object[set.size() - size];
        int i = 0;
        for(Object obj : set) {
            if(i >= toRemove.length) {
                break;
            } else {
                toRemove[i++] = obj;
            }
        }
        for(Object obj : toRemove) {
            set.remove(obj);
        }
    }

}
