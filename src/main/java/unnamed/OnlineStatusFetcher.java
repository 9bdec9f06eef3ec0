/*
 * Runs a blocking lookup of online status for a list of user ids and reports the resulting map
 * through the callback. run splits the ids into batches of at most 50, requests each batch by URL,
 * and joins the raw replies with semicolons. It then hands the joined text and the full id list to
 * OnlineStatusPacker. Empty input or a packer failure is reported as error 6.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class OnlineStatusFetcher implements Runnable {

    private final static int MAX_GET_COUNT_IN_MUI = 50;

    /**
     * Held weakly, so if the caller drops the list before run starts, get returns null and the
     * fetch fails with error 6.
     */
    private WeakReference<List<String>> userIds;

    private IWxCallback callback;

    public OnlineStatusFetcher(List<String> userIds, IWxCallback callback) {
        this.userIds = new WeakReference<List<String>>(userIds);
        this.callback = callback;
    }

    @Override
    public void run() {
        if (userIds == null) {
            if (callback != null) {
                callback.onError(6, "");
            }
            return;
        }
        List<String> user = userIds.get();
        if (user == null || user.size() == 0) {
            if (callback != null) {
                callback.onError(6, "");
            }
            return;
        }
        StringBuilder result = new StringBuilder();
        final int size = user.size();
        // count numbers the batches. With 120 ids the inner loop fills indices 0-49, 50-99 and
        // 100-119, and beginnum is 0, 50 and 100.
        for(int index = 0,count=0 ;index < size;count++){
            //mui接口只接受userid参数个数不大于50
            StringBuilder sb = new StringBuilder();
            //统计每次比较循环所提交到mui的参数个数
            for(;index < (count+1)*MAX_GET_COUNT_IN_MUI && index < size;){
                sb.append(ConversationIdHelper.getShortUserId(user.get(index))).append(";");
                index++;
            }
            if(sb.length() > 0){
                StringBuilder requestString = new StringBuilder();
                requestString.append(CloudHttpClient.getAmosUrl());
                requestString.append("mullidstatus.aw");
                requestString.append("?");
                requestString.append("charset=utf-8");
                requestString.append("&beginnum=");
                requestString.append(count*MAX_GET_COUNT_IN_MUI);
                requestString.append("&uids=");
                // Drops the trailing semicolon before URL encoding, e.g. "a;b;" becomes "a;b".
                String uids = sb.substring(0,sb.length() - 1).toString();
                try {
                    requestString.append(URLEncoder.encode(uids, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                byte[] mulIdsResult = CloudHttpClient.getInstance().requestResource2(requestString.toString());
                // A batch with no reply is skipped, so its users simply get no entry in the result
                // map.
                if(null != mulIdsResult) {
                    //各批次的结果用“;”连接
                    String batchResult = new String(mulIdsResult);
                    if (batchResult.endsWith(";")) {
                        result.append(batchResult);
                    } else {
                        // Prefixing a semicolon keeps batches apart. If the first batch lacks a
                        // trailing semicolon, the text starts with an empty piece, which the
                        // packer's line parser rejects and skips.
                        result.append(";").append(batchResult);
                    }
                }
            }
        }
        OnlineStatusPacker packer = new OnlineStatusPacker(user);
        int code = packer.unpackData(result.toString());
        if (code == 0) {
            if (callback != null) {
                Map<String, IOnlineContact> online = packer.getOnlineStatuses();
                callback.onSuccess(online);
            }
        } else {
            if (callback != null) {
                callback.onError(6, "");
            }
        }
    }
}
