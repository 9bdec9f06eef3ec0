/*
 * Fetches profiles for a list of user ids in batches of at most 20 and reports one merged map
 * through the callback. run posts every batch asynchronously, each with its own callback. That
 * callback unpacks the reply with ContactListPacker, merges it into a shared map under a local
 * lock and counts down the pending batches. run then blocks on the same lock for up to 15 seconds
 * and reports success only if every batch arrived without failure; otherwise it reports error 6.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.Base64Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileListFetcher implements Runnable {

    private final static int MAX_GET_COUNT_IN_MUI = 20;

    /**
     * Held weakly; if the list is already collected when run starts, the fetch reports error 6.
     */
    private WeakReference<List<String>> userIds;
    private IWxCallback callback;

    /**
     * Volatile because batch callbacks set it from other threads, while run also reads it outside
     * the lock before waiting.
     */
    private volatile boolean failed = false;
    private AccountInfo account;

    public ProfileListFetcher(AccountInfo account, List<String> userIds, IWxCallback callback) {
        this.userIds = new WeakReference<List<String>>(userIds);
        this.callback = callback;
        this.account = account;
    }

    @Override
    public void run() {
        if (userIds != null) {
            List<String> user = userIds.get();
            if (user == null || user.size() == 0) {
                if (callback != null) {
                    callback.onError(6, "");
                }
                return;
            }
            final int size = user.size();
            final Map<String,IProfileContact> profiles = new HashMap<String,IProfileContact>();
            final Object lock = new Object();
            // The batches still to reply; the waiter ends when it reaches 0 or a batch fails.
            final int[] pending = {(size + MAX_GET_COUNT_IN_MUI - 1) / MAX_GET_COUNT_IN_MUI};
            // Batch count covers indices from 20*count up to 20*count+20. With 45 ids, pending
            // starts at (45+19)/20 = 3 and the batches hold 20, 20 and 5 ids, each encoded and
            // followed by a comma.
            for(int index = 0,count=0 ;index < size;count++){
                //mui接口只接受userid参数个数不大于20
                StringBuilder sb = new StringBuilder();
                //统计每次比较循环所提交到mui的参数个数
                for(;index < size && index < (count+1)*MAX_GET_COUNT_IN_MUI;){
                    sb.append(Base64Util.fetchEcodeLongUserId(user.get(index))).append(",");
                    index++;
                }
                String uids = sb.toString();
                if(uids.length() > 0) {
                    Map<String, String> mulUidParams = new HashMap<String, String>();
                    mulUidParams.put("uids", uids);
                    final String url = CloudHttpClient.getWxApiUrl() + "api/profile/getUserList.json?";
                    // The anonymous callback is wrapped in a ProfileRequest, which is passed to
                    // asyncPostAccountRequest together with the same url and parameters.
                    final ProfileRequest request = new ProfileRequest(account, url, mulUidParams,
                        new IWxCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                ContactListPacker packer = new ContactListPacker();
                                // The reply is expected as a String in result[0]. A packer result
                                // other than 0 marks the whole fetch as failed.
                                int code = packer.unpackData((String) result[0]);
                                // Several batch callbacks may reply at once, so the map is only
                                // written under the lock.
                                synchronized (lock) {
                                    if (code == 0) {
                                        profiles.putAll(packer.getContacts());
                                    } else {
                                        failed = true;
                                    }
                                    pending[0]--;
                                    lock.notify();
                                }
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onError(int errorCode, String description) {
                                // An error does not lower pending; setting failed is enough to end
                                // the wait loop.
                                synchronized (lock) {
                                    failed = true;
                                    lock.notify();
                                }
                            }

                        });
                    CloudHttpClient.getInstance().asyncPostAccountRequest(account, url, mulUidParams, request);
                }
            }
            // If a batch has already failed by this point, the wait is skipped and error 6 is
            // reported at once. With no callback there is no one to notify, so the wait is skipped
            // as well.
            if (!failed && this.callback != null) {
                // wait up to 15 seconds for every batch to be delivered
                boolean complete;
                synchronized (lock) {
                    try {
                        long end = System.currentTimeMillis() + 15000L;
                        long left;
                        // The remaining time is recomputed on each pass, so spurious wake-ups, or
                        // notifies that do not end the wait, never stretch the 15 s limit.
                        while (pending[0] > 0 && !failed && (left = end - System.currentTimeMillis()) > 0) {
                            lock.wait(left);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Read under the lock. An interrupt also ends the wait and reaches this check,
                    // so a fetch that has not finished reports error 6.
                    complete = pending[0] == 0 && !failed;
                }
                // A failed batch, or one with no reply after 15 s, fails the whole fetch.
                if (complete) {
                    callback.onSuccess(profiles);
                } else {
                    callback.onError(6, "");
                }
            } else {
                if (callback != null) {
                    callback.onError(6, "");
                }
            }
        } else {
            if (callback != null) {
                callback.onError(6, "");
            }
        }
    }
}
