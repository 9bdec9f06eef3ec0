/*
 * Loads the newest messages of a list of recent conversations from the cloud and reports them to a
 * single caller's callback. loadRecentMessage stores the callback, arms a 120-second timeout and
 * moves to a worker thread, where loadMessages splits the list into P2P/shop and tribe
 * conversations, sets a pending count and starts one batch P2P request plus one request per tribe.
 * Replies are parsed, merged into stored time ranges and saved on the worker thread, while every
 * change of the pending count and every callback call is posted to the main thread. When the count
 * runs out, or on failure or timeout, the callback gets a closing call and the singleton is
 * recycled, which quits the worker thread so the next getInstance builds a new manager.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudConversationManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;
import com.alibaba.mobileim.lib.presenter.conversation.ITribeConversation;
import com.alibaba.wxlib.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taobao.statistic.TBS;

public class CloudRecentMsgManager implements ICloudConversationManager {
    /**
     * Shared instance; recycleInstance clears it at the end of every load, so each load after that
     * gets a new object and a new worker thread.
     */
    private static CloudRecentMsgManager instance;
    /**
     * Callback of the running load; a non-null value marks a load in progress, and destroy sets it
     * back to null.
     */
    private IWxCallback callback;
    private Context context;
    private ImageMessageFactory messageConverter;
    private Handler workerHandler;
    private Handler mainHandler;
    private String userId;
    private AccountInfo account;
    /**
     * Started in the constructor and quit by destroy; a quit HandlerThread is not restarted, which
     * is why the instance is dropped at the same time.
     */
    private HandlerThread workerThread = new HandlerThread("CloudRecentMsgMgr");
    /**
     * Conversation replies still expected; it is only read and changed on the main thread, and
     * reaching zero ends the load.
     */
    private int pendingRequestCount = 0;
    /**
     * Cursor from the first element of a P2P reply, passed as the first argument of each partial
     * onSuccess and reset to 0 when a load ends.
     */
    private long nextCursor = 0;
    /**
     * Load type stored by loadMessages and written to the log when P2P and tribe requests start.
     */
    private int unreadType = 0;
    // Gives up the whole load when it is not finished in time.
    private Runnable timeoutRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            // The caller is told the load ended, then recycling drops the callback, so replies that
            // arrive after this point reach nobody.
            if (CloudRecentMsgManager.this.callback != null) {
                CloudRecentMsgManager.this.callback.onSuccess(new Object[0]);
            }
            CloudRecentMsgManager.recycleInstance();
        }
    };
    /**
     * elapsedRealtime marks taken when requests are sent; the reply handlers report the time since
     * then with their TBS events.
     */
    private long p2pStartTime;
    private long tribeStartTime;

    /**
     * The worker thread must be started before getLooper is called, since HandlerThread returns no
     * looper for a thread that is not alive.
     */
    private CloudRecentMsgManager(Context context, AccountInfo account) {
        this.context = context;
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
        this.mainHandler = new Handler(this.context.getMainLooper());
        // The account's encoded id serves as the owner id in storage calls and as the id reported
        // with P2P errors.
        this.userId = account.getEncodedId();
        this.account = account;
        this.messageConverter = new ImageMessageFactory(this.context, this.userId);
    }

    /**
     * Not synchronized; creation is lazy, and the account argument is ignored once an instance
     * exists.
     */
    public static CloudRecentMsgManager getInstance(Context context, AccountInfo account) {
        if (instance == null) {
            instance = new CloudRecentMsgManager(context, account);
        }
        return instance;
    }

    /**
     * Handles the one batch reply for up to 40 P2P conversations; timeMap maps each request id,
     * after toRequestId conversion, to its start time in seconds, and its size is the number of
     * pending slots this batch owns.
     */
    class P2PMsgCallback implements IWxCallback {
        private Map<String, Long> timeMap;

        public P2PMsgCallback(Map<String, Long> timeMap) {
            this.timeMap = timeMap;
        }

        @Override // com.alibaba.mobileim.channel.event.IWxCallback
        public void onSuccess(final Object... objects) {
            // Parsing, range merging and message loading run on the worker thread; only the count
            // updates they post reach the main thread.
            CloudRecentMsgManager.this.workerHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    long t1 = System.currentTimeMillis();
                    try {
                        // A usable reply has exactly four elements: cursor as Long, message lists
                        // keyed by reply id, and nicknames by id; the fourth is not read, and any
                        // other shape is handled as an error.
                        if (objects != null && objects.length == 4) {
                            CloudRecentMsgManager.this.nextCursor = ((Long) objects[0]).longValue();
                            Map<String, List<IMsg>> msgMapTemp = new HashMap<>();
                            Map<String, List<CloudSyncRequestTimeDuration>> resultMap = new HashMap<>();
                            Map<String, List<IMsg>> p2pMsgMap = (Map) objects[1];
                            Map<String, String> userNickMap = (Map) objects[2];
                            if (p2pMsgMap != null && !p2pMsgMap.isEmpty()) {
                                for (Map.Entry<String, List<IMsg>> pair : p2pMsgMap.entrySet()) {
                                    String userId = pair.getKey();
                                    List<IMsg> msgList = pair.getValue();
                                    // Entries that were not asked for are ignored; the lookup uses
                                    // the raw reply key, which has to match the request id kept in
                                    // timeMap.
                                    if (P2PMsgCallback.this.timeMap.containsKey(userId)) {
                                        String userName = null;
                                        if (userNickMap != null && userNickMap.containsKey(userId)) {
                                            userName = userNickMap.get(userId);
                                        }
                                        // The converted id is used for storage and the result map,
                                        // while the time lookup below still uses the raw key from
                                        // pair.getKey().
                                        if (ConversationIdHelper.shouldConvertFromResponseId(userId)) {
                                            userId = ConversationIdHelper.fromResponseId(userId);
                                        }
                                        msgMapTemp.put(userId, msgList);
                                        // With isSaveToDB false the range from nextCursor to the
                                        // request start time is merged in memory only and no
                                        // messages are saved here.
                                        resultMap.put(userId, CloudRecentMsgManager.this.bindTimeLine(true, CloudRecentMsgManager.this.nextCursor, P2PMsgCallback.this.timeMap.get(pair.getKey()).longValue(), msgList, userId, false));
                                    }
                                }
                                // Requested conversations without an entry in the reply had
                                // nothing new, and each is counted down here.
                                for (String requestId : P2PMsgCallback.this.timeMap.keySet()) {
                                    if (!p2pMsgMap.containsKey(requestId)) {
                                        CloudRecentMsgManager.this.dispatchResult(null, null, null);
                                    }
                                }
                            } else {
                                // With an empty reply the whole batch is counted down: all but one
                                // conversation here, and the last one by dispatchResult.
                                CloudRecentMsgManager.this.dropPending(P2PMsgCallback.this.timeMap.size() - 1);
                                CloudRecentMsgManager.this.dispatchResult(null, null, null);
                            }
                            // Converts the collected lists into Message lists per conversation;
                            // dispatchP2PResult then counts down one slot for each entry of the
                            // returned map.
                            Map<String, List<Message>> addMessageMap = CloudMessageManager.loadMessagesMap(CloudRecentMsgManager.this.context, msgMapTemp, null, CloudRecentMsgManager.this.userId);
                            CloudRecentMsgManager.this.dispatchP2PResult(addMessageMap);
                            TBS.Ext.commitEvent("Page_SessionList", 65118, false, null, "1", String.valueOf(SystemClock.elapsedRealtime() - CloudRecentMsgManager.this.p2pStartTime), null);
                        } else {
                            // A reply of the wrong shape counts down a single slot through
                            // dispatchError and is reported with code 4.
                            CloudRecentMsgManager.this.dispatchError(4, CloudRecentMsgManager.this.userId);
                            TBS.Ext.commitEvent("Page_SessionList", 65118, true, null, "0", String.valueOf(SystemClock.elapsedRealtime() - CloudRecentMsgManager.this.p2pStartTime), null);
                        }
                    } catch (Throwable e) {
                        Logger.d("CloudConversationRecentMsgMgr", e.getMessage());
                        CloudRecentMsgManager.this.dispatchError(4, CloudRecentMsgManager.this.userId);
                        TBS.Ext.commitEvent("Page_SessionList", 65118, true, null, "0", String.valueOf(SystemClock.elapsedRealtime() - CloudRecentMsgManager.this.p2pStartTime), null);
                    }
                    long t2 = System.currentTimeMillis();
                    Logger.d("P2PMessageCallback ", "" + (t2 - t1));
                }
            });
        }

        /**
         * Runs on the calling thread, but both calls post to the main thread in order: with 3
         * conversations, dropPending(2) is queued first and dispatchError then removes the third
         * slot.
         */
        @Override // com.alibaba.mobileim.channel.event.IWxCallback
        public void onError(int i, String s) {
            // A failed batch is counted down for every conversation it held, and reported once.
            CloudRecentMsgManager.this.dropPending(P2PMsgCallback.this.timeMap.size() - 1);
            CloudRecentMsgManager.this.dispatchError(4, CloudRecentMsgManager.this.userId);
            long elapsed = SystemClock.elapsedRealtime() - CloudRecentMsgManager.this.p2pStartTime;
            Map<String, String> params = new HashMap<>();
            params.put("code", String.valueOf(i));
            TBS.Ext.commitEvent("Page_SessionList", 65118, true, null, "0", String.valueOf(elapsed), params);
        }

        @Override // com.alibaba.mobileim.channel.event.IWxCallback
        public void onProgress(int i) {
        }
    }

    /**
     * One callback per tribe conversation. The caller passes the current time as startTime and the
     * look-back time as endTime, and both go to bindTimeLine in that order.
     */
    class TribeMsgCallback implements IWxCallback {
        private String conversationId = null;
        private long endTime = 0;
        private long startTime = 0;

        public TribeMsgCallback(long startTime, long endTime, String conversationId) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.conversationId = conversationId;
        }

        @Override // com.alibaba.mobileim.channel.event.IWxCallback
        public void onSuccess(final Object... objects) {
            CloudRecentMsgManager.this.workerHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // A usable reply has two elements: the message list and a string that reaches
                    // the caller as the third argument of onSuccess.
                    if (objects != null && objects.length == 2) {
                        List<IMsg> imbaMsgs = (List) objects[0];
                        String ext = (String) objects[1];
                        // Converted messages are marked read; entries that are null or fail to
                        // convert are left out.
                        List<Message> messageList = CloudRecentMsgManager.this.convertMessages(imbaMsgs);
                        // With isOrderByDesc false the messages go through syncMessages, and the
                        // merged time ranges are saved to storage.
                        CloudRecentMsgManager.this.bindTimeLine(false, TribeMsgCallback.this.startTime, TribeMsgCallback.this.endTime, imbaMsgs, TribeMsgCallback.this.conversationId, true);
                        CloudRecentMsgManager.this.dispatchResult(TribeMsgCallback.this.conversationId, messageList, ext);
                        TBS.Ext.commitEvent("Page_SessionList", 65119, false, null, "1", String.valueOf(SystemClock.elapsedRealtime() - CloudRecentMsgManager.this.tribeStartTime), null);
                        return;
                    }
                    CloudRecentMsgManager.this.dispatchError(5, TribeMsgCallback.this.conversationId);
                    TBS.Ext.commitEvent("Page_SessionList", 65119, true, null, "0", String.valueOf(SystemClock.elapsedRealtime() - CloudRecentMsgManager.this.tribeStartTime), null);
                }
            });
        }

        @Override // com.alibaba.mobileim.channel.event.IWxCallback
        public void onError(int i, String s) {
            // Not posted to the worker thread; dispatchError still counts down this tribe's single
            // slot on the main thread.
            CloudRecentMsgManager.this.dispatchError(5, this.conversationId);
            TBS.Ext.commitEvent("Page_SessionList", 65119, true, null, "0", String.valueOf(SystemClock.elapsedRealtime() - CloudRecentMsgManager.this.tribeStartTime), null);
        }

        @Override // com.alibaba.mobileim.channel.event.IWxCallback
        public void onProgress(int i) {
        }
    }

    /**
     * On the main thread: counts down one slot, passes the cursor, a map holding at most this
     * conversation and resultCode to the callback, then ends the load if no slots remain. The P2P
     * handler calls it with all nulls for conversations that had nothing new, which sends an empty
     * map.
     */
    private void dispatchResult(final String conversationId, final List<Message> messages, final String resultCode) {
        this.mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Map<String, List<Message>> resultMap = new HashMap<>();
                CloudRecentMsgManager.this.pendingRequestCount--;
                if (conversationId != null && messages != null) {
                    resultMap.put(conversationId, messages);
                }
                if (CloudRecentMsgManager.this.callback != null) {
                    CloudRecentMsgManager.this.callback.onSuccess(Long.valueOf(CloudRecentMsgManager.this.nextCursor), resultMap, resultCode);
                }
                // The closing onSuccess has no arguments; the timeout is cancelled and the state
                // reset before recycling, so a later getInstance starts from zero.
                if (CloudRecentMsgManager.this.pendingRequestCount == 0 && CloudRecentMsgManager.this.callback != null) {
                    Logger.d("", "dev.user 批量请求消息全部结束 成功");
                    CloudRecentMsgManager.this.callback.onSuccess(new Object[0]);
                    CloudRecentMsgManager.this.mainHandler.removeCallbacks(CloudRecentMsgManager.this.timeoutRunnable);
                    CloudRecentMsgManager.this.nextCursor = 0L;
                    CloudRecentMsgManager.this.pendingRequestCount = 0;
                    CloudRecentMsgManager.recycleInstance();
                }
            }
        });
    }

    /**
     * Lowers the pending count by the number of conversations that returned messages.
     * Conversations that were asked for but had no reply entry are counted down by the reply handler.
     */
    private void dispatchP2PResult(final Map<String, List<Message>> resultMap) {
        this.mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // A null or empty map counts nothing down and makes no callback call. Example: a
                // count of 7 and a map of 5 entries leave 2 slots.
                if (resultMap != null && !resultMap.isEmpty()) {
                    CloudRecentMsgManager cloudRecentMsgManager = CloudRecentMsgManager.this;
                    cloudRecentMsgManager.pendingRequestCount -= resultMap.size();
                    LogHelper.d("im@roaming", "[Roaming-updateResult]cloud conversation mTotalReqCount =" + CloudRecentMsgManager.this.pendingRequestCount);
                    if (CloudRecentMsgManager.this.callback != null) {
                        CloudRecentMsgManager.this.callback.onSuccess(Long.valueOf(CloudRecentMsgManager.this.nextCursor), resultMap, "");
                    }
                    // Tested with <= here, whereas dispatchResult and dispatchError end the load
                    // only at exactly 0.
                    if (CloudRecentMsgManager.this.pendingRequestCount <= 0 && CloudRecentMsgManager.this.callback != null) {
                        LogHelper.i("im@roaming", "[Roaming-updateResult]漫游最近联系人消息全部成功结束 !");
                        LogHelper.d("im@roaming", "[Roaming-updateResult]cloud conversation recent msg success!");
                        Logger.d("", "dev.user 批量请求消息全部结束 成功");
                        CloudRecentMsgManager.this.callback.onSuccess(new Object[0]);
                        CloudRecentMsgManager.this.mainHandler.removeCallbacks(CloudRecentMsgManager.this.timeoutRunnable);
                        CloudRecentMsgManager.this.nextCursor = 0L;
                        CloudRecentMsgManager.this.pendingRequestCount = 0;
                        CloudRecentMsgManager.recycleInstance();
                    }
                }
            }
        });
    }

    /**
     * Each call removes one slot and, while a callback is set, sends onError with a description
     * for code 4 (P2P batch) or 5 (tribe). If that was the last slot, the closing call is
     * onSuccess with the conversation id, so the caller sees onError followed by onSuccess.
     */
    private void dispatchError(final int code, final String conversationId) {
        this.mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                CloudRecentMsgManager.this.pendingRequestCount--;
                if (CloudRecentMsgManager.this.callback != null) {
                    String errorDesp = "";
                    if (code == 4) {
                        errorDesp = "P2P_batch 接口失败";
                    } else if (code == 5) {
                        errorDesp = "tribe_fast 接口失败";
                    }
                    LogHelper.i("im@roaming", "[Roaming-updateResultOnError]漫游最近联系人消息失败 ! 错误码：" + code + " 错误信息：" + errorDesp);
                    CloudRecentMsgManager.this.callback.onError(code, errorDesp);
                }
                if (CloudRecentMsgManager.this.pendingRequestCount == 0 && CloudRecentMsgManager.this.callback != null) {
                    LogHelper.i("im@roaming", "[Roaming-updateResultOnError]漫游最近联系人消息部分失败 !");
                    CloudRecentMsgManager.this.callback.onSuccess(conversationId);
                    CloudRecentMsgManager.this.mainHandler.removeCallbacks(CloudRecentMsgManager.this.timeoutRunnable);
                    CloudRecentMsgManager.this.nextCursor = 0L;
                    CloudRecentMsgManager.this.pendingRequestCount = 0;
                    CloudRecentMsgManager.recycleInstance();
                }
            }
        });
    }

    /**
     * Ends the load at once whatever the pending count: code 3, meaning there was nothing to load,
     * reaches the caller as onSuccess with the id, and any other code as onError. The timeout is
     * cancelled and the instance recycled in both cases.
     */
    private void dispatchFailure(final int errorCode, final String conversationId) {
        this.mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (errorCode == 3) {
                    if (CloudRecentMsgManager.this.callback != null) {
                        CloudRecentMsgManager.this.callback.onSuccess(conversationId);
                    }
                } else if (CloudRecentMsgManager.this.callback != null) {
                    CloudRecentMsgManager.this.callback.onError(errorCode, conversationId);
                }
                CloudRecentMsgManager.this.mainHandler.removeCallbacks(CloudRecentMsgManager.this.timeoutRunnable);
                CloudRecentMsgManager.this.nextCursor = 0L;
                CloudRecentMsgManager.this.pendingRequestCount = 0;
                CloudRecentMsgManager.recycleInstance();
            }
        });
    }

    @Override // com.alibaba.mobileim.lib.presenter.cloud.ICloudConversationManager
    public void loadRecentMessage(final int type, List<ConversationItem> srcList, IWxCallback callback) {
        LogHelper.d("im@roaming", "[Roaming-loadRecentMessage]start load conversationlist recent msg  loadMsgType== " + type);
        // While a load is running, the stored callback gets onProgress(50) and the callback passed
        // in is not used.
        if (this.callback != null) {
            this.callback.onProgress(50);
            return;
        }
        this.callback = callback;
        this.callback.onProgress(0);
        // An empty or null list ends the load through dispatchFailure(3), which sends
        // onSuccess(null) and recycles the instance.
        if (srcList == null || srcList.isEmpty()) {
            LogHelper.i("im@roaming", "[Roaming-loadRecentMessage]漫游失败 会话为空");
            LogHelper.d("im@roaming", "[Roaming-loadRecentMessage]no conversation load recent msg");
            dispatchFailure(3, null);
            return;
        }
        // Copied so the worker thread reads a list that later changes by the caller cannot touch.
        final List<ConversationItem> csvList = new ArrayList<>(srcList);
        // Armed on the main thread; every path that ends the load removes it, and if it fires
        // first it ends the load itself.
        this.mainHandler.postDelayed(this.timeoutRunnable, 120000L);
        this.workerHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                LogHelper.i("im@roaming", "[Roaming-loadRecentMessage]开始漫游最近会话列表的最新消息，每个会话批量取20条");
                LogHelper.d("im@roaming", "[Roaming-loadRecentMessage]conversation list size=" + csvList.size() + " start load msgs");
                // loadMessages returns 6 once the requests are sent; its other result, 3, ends the
                // load through dispatchFailure.
                int code = CloudRecentMsgManager.this.loadMessages(type, csvList);
                if (code != 6) {
                    LogHelper.d("im@roaming", "[Roaming-loadRecentMessage]load msg error code=" + code);
                    LogHelper.i("im@roaming", "[Roaming-loadRecentMessage]漫游失败 错误码 =" + code);
                    CloudRecentMsgManager.this.dispatchFailure(code, null);
                }
            }
        });
    }

    /**
     * Only types 0 and 1 add the conversation; with any other type both lists stay empty and
     * loadMessages returns 3.
     */
    private void addConversation(int type, List<ConversationItem> conversations, ConversationItem conversation) {
        if (conversations == null) {
            return;
        }
        switch (type) {
            case 0:
                conversations.add(conversation);
                return;
            case 1:
                conversations.add(conversation);
                return;
            default:
                return;
        }
    }

    // Returns 6 when requests were started, 3 when there is nothing to load.
    private int loadMessages(int type, List<ConversationItem> allConversationList) {
        if (allConversationList == null) {
            return 3;
        }
        Logger.d("myg", "csvList = " + allConversationList.size());
        List<ConversationItem> p2pConversationList = new ArrayList<>();
        List<ConversationItem> tribeConversationList = new ArrayList<>();
        // Every item is cast to IConversation. SHOP and P2P go to the P2P list, Tribe only when
        // the item is an ITribeConversation, and other types are skipped.
        for (ConversationItem conversation : allConversationList) {
            YWConversationType conversationType = ((IConversation) conversation).getConversationType();
            Logger.v("im@roaming", "[Roaming-loadMsgs]conversation type=" + conversationType.toString() + " unread_type=" + type);
            switch (conversationType) {
                case SHOP:
                case P2P:
                    addConversation(type, p2pConversationList, conversation);
                    continue;
                case Tribe:
                    if (conversation instanceof ITribeConversation) {
                        addConversation(type, tribeConversationList, conversation);
                        break;
                    } else {
                        continue;
                    }
            }
        }
        int tribeSize = tribeConversationList.size();
        int p2pSize = p2pConversationList.size();
        LogHelper.d("im@roaming", "[Roaming-loadMsgs]P2Psize = " + p2pSize + ", TribeSize = " + tribeSize);
        if (p2pSize + tribeSize == 0) {
            return 3;
        }
        // Example: 50 P2P and 3 tribe conversations give 3 + min(50, 40) = 43 slots. The count is
        // posted to the main thread before any request is sent, so it is set before any reply
        // counts it down.
        setPendingCount(tribeSize + Math.min(p2pSize, 40));
        this.unreadType = type;
        loadP2PMessages(p2pConversationList);
        loadTribeMessages(tribeConversationList);
        return 6;
    }

    /**
     * Setting the count on the main thread keeps it in the same queue as every count-down, and the
     * cursor is reset at the same time.
     */
    private void setPendingCount(final int count) {
        this.mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                CloudRecentMsgManager.this.pendingRequestCount = count;
                CloudRecentMsgManager.this.nextCursor = 0L;
            }
        });
    }

    /**
     * Posted like every other count change, so it runs in order with the dispatch calls queued
     * after it.
     */
    private void dropPending(final int count) {
        this.mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                CloudRecentMsgManager.this.pendingRequestCount -= count;
            }
        });
    }

    /**
     * Sends one request per tribe for up to 20 messages between now and a start time, both in
     * seconds. The start is 30 days back unless the first stored range starts later: with now at
     * 1000000000 the default is 997408000, and a stored start of 999000000 replaces it.
     */
    private void loadTribeMessages(List<ConversationItem> csvList) {
        if (csvList == null || csvList.isEmpty()) {
            return;
        }
        LogHelper.d("im@roaming", "[Roaming-loadTribeFastMessage]loadTribeFastMessage type = " + this.unreadType);
        Map<String, Long> timeMap = new HashMap<>();
        this.tribeStartTime = SystemClock.elapsedRealtime();
        for (ConversationItem conversation : csvList) {
            String conversationId = conversation.getConversationId();
            long etime = System.currentTimeMillis() / 1000;
            // Look back at most 30 days.
            long stime = etime - 2592000;
            List<CloudSyncRequestTimeDuration> dbTimeDurationMap = CloudSyncTimeStore.getInstance(this.account.getEncodedId()).loadDurations(conversationId, this.userId, this.context);
            if (!dbTimeDurationMap.isEmpty() && dbTimeDurationMap.get(0).getStartTime() > stime) {
                stime = dbTimeDurationMap.get(0).getStartTime();
                LogHelper.d("im@roaming", "[Roaming-loadTribeFastMessage]loadTribeFastMessage conversatonId" + conversationId + "btime = " + stime);
            }
            timeMap.put(conversationId, Long.valueOf(stime));
            if (conversation instanceof ITribeConversation) {
                ITribeConversation tribeConversation = (ITribeConversation) conversation;
                // The tribe id is parsed with Long.valueOf, so a non-numeric id throws on the
                // worker thread before any request for it is sent.
                long tribeId = Long.valueOf(tribeConversation.getTribeId()).longValue();
                CloudHttpClient.getInstance().syncTribeMessages(this.account, tribeId, etime, stime, 20, null, false, new TribeMsgCallback(etime, stime, conversationId));
            }
        }
    }

    private void loadP2PMessages(List<ConversationItem> csvList) {
        if (csvList == null || csvList.isEmpty()) {
            return;
        }
        LogHelper.d("im@roaming", "[Roaming-loadP2PBatchMessage]loadP2PBatchMessage type = " + this.unreadType);
        if (this.unreadType == 1) {
        }
        Map<String, Long> timeMap = new HashMap<>();
        int size = csvList.size();
        // At most 40 conversations per batch request.
        for (int i = 0; i < size && i != 40; i++) {
            String conversationId = csvList.get(i).getConversationId();
            // Same 30-day default as for tribes, raised to the start of the first stored range
            // when that is later.
            long btime = System.currentTimeMillis() / 1000 - 2592000;
            List<CloudSyncRequestTimeDuration> dbTimeDurationMap = CloudSyncTimeStore.getInstance(this.account.getEncodedId()).loadDurations(conversationId, this.userId, this.context);
            if (dbTimeDurationMap != null && !dbTimeDurationMap.isEmpty() && dbTimeDurationMap.get(0).getStartTime() > btime) {
                btime = dbTimeDurationMap.get(0).getStartTime();
            }
            // The request uses the converted id; the reply handler converts reply keys back with
            // fromResponseId before storing.
            if (ConversationIdHelper.shouldConvertToRequestId(conversationId)) {
                conversationId = ConversationIdHelper.toRequestId(conversationId);
            }
            timeMap.put(conversationId, Long.valueOf(btime));
        }
        this.p2pStartTime = SystemClock.elapsedRealtime();
        // One request covers every conversation in timeMap, with up to 20 messages each, and its
        // callback owns all of their slots.
        CloudHttpClient.getInstance().syncBatchP2PMessages(this.account, timeMap, 20, new P2PMsgCallback(timeMap));
    }

    /**
     * Loads the stored ranges for the conversation, merges startTime to endTime into them with
     * addDuration and returns the merged list. Only when isSaveToDB is set are the messages saved,
     * through queryAndSaveMessages if isOrderByDesc is true and syncMessages otherwise, and the
     * ranges stored; the conversation's CloudSyncCache entry is cleared either way.
     */
    private List<CloudSyncRequestTimeDuration> bindTimeLine(boolean isOrderByDesc, long startTime, long endTime, List<IMsg> msgList, String conversationId, boolean isSaveToDB) {
        List<CloudSyncRequestTimeDuration> temp = CloudSyncTimeStore.getInstance(this.account.getEncodedId()).loadDurations(conversationId, this.userId, this.context);
        int pageSize = 0;
        // A full page means older messages remain, so only the covered range is merged.
        if (msgList != null && !msgList.isEmpty() && msgList.size() >= 20) {
            endTime = msgList.get(msgList.size() - 1).getTime();
            pageSize = msgList.size();
        }
        Logger.v("bindTimeLine", conversationId + "dev.user 合并时间 startTime == " + startTime + " endTime == " + endTime + " list.size() == " + pageSize);
        CloudSyncTimeStore.getInstance(this.account.getEncodedId()).addDuration(temp, startTime, endTime);
        if (isSaveToDB) {
            if (isOrderByDesc) {
                CloudMessageManager.queryAndSaveMessages(msgList, this.context, conversationId, this.userId, true, true);
            } else {
                CloudMessageManager.syncMessages(msgList, this.context, conversationId, this.userId, true);
            }
            CloudSyncTimeStore.getInstance(this.account.getEncodedId()).saveDurations(conversationId, temp, this.userId, this.context);
        }
        CloudSyncCache.clear(conversationId);
        return temp;
    }

    /**
     * Skips null messages and those convertMsg returns as null; both lists get the same messages,
     * and the second one is returned.
     */
    private List<Message> convertMessages(List<IMsg> imbaMsgs) {
        List<Message> list = new ArrayList<>();
        List<Message> addMsgList = new ArrayList<>();
        if (imbaMsgs != null && imbaMsgs.size() > 0) {
            for (IMsg msg : imbaMsgs) {
                if (msg != null) {
                    Message message = this.messageConverter.convertMsg(msg, null);
                    if (message != null) {
                        message.setHasRead(YWMessageType.ReadState.read);
                        list.add(message);
                        addMsgList.add(message);
                    }
                }
            }
        }
        return addMsgList;
    }

    /**
     * Clears the callback and quits the worker thread before dropping the reference, so replies
     * that arrive afterwards find no callback.
     */
    private static void recycleInstance() {
        if (instance != null) {
            Logger.d("recycleMgr", "dev.user 回收同步最近消息管理器");
            instance.destroy();
            instance = null;
        }
    }

    /**
     * Quitting the looper discards work still queued on the worker thread.
     */
    private void destroy() {
        this.callback = null;
        if (this.workerThread != null) {
            this.workerThread.quit();
        }
    }
}
