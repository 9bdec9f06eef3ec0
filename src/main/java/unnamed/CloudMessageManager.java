/*
 * Fetches roaming message history for one P2P, shop or tribe conversation, combining server syncs
 * with pages read from the local database. Public entry points such as getCloudMessages and
 * startCloudSync register the caller's listener and callback, then post work to a private worker
 * HandlerThread. On that thread, fetchCloudMessages decides between serving a local page, syncing
 * a time range through syncRange, or filling a gap in the recorded time durations. Server replies
 * arrive in SyncCallback, which converts and stores the messages, records the covered range and
 * loops back into fetchCloudMessages. Results reach the listener on the main thread through
 * postFinishMessages. A shared counter, syncSeq, is bumped on new requests, cancels, timeouts and
 * some failures so that stale callbacks drop their results, and a 10-second timeout falls back to
 * a LocalLoadTask.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.IIMConfig;
import com.alibaba.mobileim.lib.presenter.cloud.AutoCloudChatNotify;
import com.alibaba.mobileim.lib.presenter.cloud.CloudRequestAction;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.taobao.statistic.TBS;

/**
 * 云端消息收取管理器，负责处理漫游消息，单聊和群聊的逻辑有一定区别
 */
public class CloudMessageManager extends ConversationMessageLoader implements ICloudMessageManager {
    private static final String TAG5 = CloudMessageManager.class.getSimpleName();
    private CloudAtMessageManager msgStore;
    /**
     * Page size: how many messages are asked from the server per sync and read from the database
     * per local page. A reply or page shorter than this is treated as the end of the available
     * range; setMsgCount ignores 0.
     */
    private int msgCount;
    /**
     * Set by calcNextOffset when the batch messages do not join the recorded durations. Before the
     * first pull it makes getFromLocal2 hide cached older messages and turns the delivery code
     * into 26.
     */
    private boolean hasGap;
    /**
     * batchSuccess and firstPullDone are copied from the caller in startCloudSync. Together with
     * hasGap they choose among result codes 1, 26 and 40, and decide whether older local messages
     * may be shown before the first pull.
     */
    private boolean batchSuccess;
    private boolean firstPullDone;
    private YWTribe tribe;
    private ImageMessageFactory msgConverter;
    /**
     * Lower time bound in seconds for server syncs, computed by initMonthStartTime; durations
     * starting before it are treated as beyond what the server holds.
     */
    private long monthStartTime;
    private long fromTime;
    private long requestTime;
    /**
     * Paging cursor in seconds: local reads take messages before it, and it moves to the first
     * message of each delivered page. Zero means unset, and fetchCloudMessages replaces 0 with the
     * server time.
     */
    private long offsetTime = 0;
    /**
     * baseTime holds the first batch message time before the first pull and resets offsetTime on
     * TYPE_INIT reads. firstMsgTime caps the time passed to getFromLocal2 when non-zero.
     */
    private long baseTime;
    private long firstMsgTime;
    private String peerId;
    /**
     * When true, fetchCloudMessages stops contacting the server and serves TYPE_PREV pages from
     * the database; set by fixTimeLineHole or by server failure code 6.
     */
    private boolean beyondCacheTime = false;
    /**
     * Mirrors the CloudMessageAlwaysGetFromLocal preference; when true, startCloudSync skips the
     * server and serves TYPE_FALLBACK pages.
     */
    private boolean alwaysGetFromLocal = false;
    private CloudSyncTimeStore timeLineManager;
    /**
     * Cleared by result code 24 and by server failure code 4, set again by code 23; while false,
     * startCloudSync answers from the database.
     */
    private boolean cloudOpen = true;
    /**
     * Paging token returned with each server reply and sent back with the next syncRange;
     * updateTimeDurations clears it once a reply is shorter than msgCount.
     */
    private String nextKey = null;
    /**
     * True while a loadTribeAtContext request is outstanding; it makes LocalLoadTask skip its
     * database read and report a timeout to requestCallback instead.
     */
    private boolean initialLoading;
    private IIMConfig imConfig;
    private Handler mainHandler;
    private Handler workHandler;
    /**
     * Request generation counter, guarded by this object's monitor. Callbacks capture it and
     * discard their results if it has changed, so incrementing it cancels every in-flight request.
     */
    private int syncSeq;
    private long syncStartTime;
    private IWxCallback requestCallback;
    private String requestKey;
    private int pageCount;
    /**
     * Weak reference to the listener of the current request. Non-null means a request is in
     * progress, so initCallbacks refuses new requests with code 8; it is cleared once a result is
     * delivered.
     */
    private WeakReference<AutoCloudChatNotify> mPNotify;
    /**
     * Time ranges already synced from the server for this conversation, loaded and saved through
     * CloudSyncTimeStore on the worker thread.
     */
    private List<CloudSyncRequestTimeDuration> timeDurations;
    /**
     * True when the current request is for opening the chat window; postFinishMessages then holds
     * the first result until the 500 ms task from initCallbacks releases it.
     */
    private boolean isOpenChat = false;
    /**
     * Single background looper; every worker-side step, including SyncCallback processing, runs
     * here in post order.
     */
    private HandlerThread workerThread = new HandlerThread("CloudMessageManager");
    private TimeoutRunnable timeoutRunnable;
    /**
     * Buffered open-chat result. pendingResultCode -1 means nothing is buffered and the delay is
     * still running; 88 means the delay elapsed first, so results are delivered at once.
     */
    private List<Message> pendingMessages;
    private int pendingResultCode = -1;
    /**
     * Caller's callback, handed back with every onFinishSync of the current request and cleared
     * together with mPNotify.
     */
    private IWxCallback managerCallback;
    private boolean isPasswordRequest = false;

    /**
     * Load modes for loadFromLocal and getFromLocal2, each mapping to its own result codes.
     * TYPE_LOCAL_NEXT is used only for the probe inside fetchCloudMessages, and loadFromLocal has
     * no case for it.
     */
    private final int TYPE_INIT = 2;
    private final int TYPE_PREV = 3;
    private final int TYPE_REFRESH = 4;
    private final int TYPE_CHECK = 5;
    private final int TYPE_FALLBACK = 6;
    private final int TYPE_LOCAL_NEXT = 7;

    /**
     * Page cache handed to the base loader. When filled by addMessagesByTime, element 0 is a blank
     * Message whose time is the cache key, and the rest are messages with exactly that time.
     */
    private List<Message> localMessages = new ArrayList<Message>();

    /**
     * Account-level instance with no conversation details: it loads only the local-only
     * preference, and timeDurations stays unloaded.
     */
    public CloudMessageManager(Context context, AccountSession session) {
        super(context, session);
        this.timeoutRunnable = new TimeoutRunnable();
        this.syncSeq = 0;
        ImUtils.checkNotInOtherProcess();
        // start() must run before getLooper(), which returns null for a thread that is not alive
        // yet.
        this.workerThread.start();
        this.workHandler = new Handler(workerThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.timeLineManager = CloudSyncTimeStore.getInstance(this.wxContext.getEncodedId());
        this.msgConverter = new ImageMessageFactory(context, session.getLid());
        this.imConfig = this.session.getInternalConfig();
        initMonthStartTime();
        // The preference read runs on the worker; until it does, alwaysGetFromLocal keeps its
        // default of false.
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                alwaysGetFromLocal = imConfig.getBooleanPrefs(CloudMessageManager.this.context,
                        "CloudMessageAlwaysGetFromLocal", false);
            }
        });
    }

    /**
     * Per-conversation instance: peerId is used for P2P and shop syncs, and msgCount becomes the
     * page size.
     */
    public CloudMessageManager(String conversationId, Context context, AccountSession session,
            YWConversationType type, long time, String peerId, int msgCount) {
        super(context, session, conversationId, type, time);
        this.timeoutRunnable = new TimeoutRunnable();
        this.syncSeq = 0;
        this.workerThread.start();
        this.workHandler = new Handler(workerThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.timeLineManager = CloudSyncTimeStore.getInstance(this.wxContext.getEncodedId());
        this.msgConverter = new ImageMessageFactory(context, session.getLid());
        // For P2P and shop the peer id is shortened. For tribes the time argument is kept in time,
        // which syncRange and loadTribeAtContext send as the tribe identifier and log as tribeId.
        if (this.conversationType == YWConversationType.P2P
                || this.conversationType == YWConversationType.SHOP) {
            this.peerId = ConversationIdHelper.getShortUserId(peerId);
        } else if (this.conversationType == YWConversationType.Tribe
                || this.conversationType == YWConversationType.HJTribe) {
            this.time = time;
        }
        this.msgCount = msgCount;
        this.imConfig = this.session.getInternalConfig();
        initMonthStartTime();
        // The worker runs tasks in post order, so any worker task posted later, such as the one in
        // startCloudSync, sees timeDurations already loaded; fetchCloudMessages depends on this
        // list being non-null.
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                timeDurations = timeLineManager.loadDurations(CloudMessageManager.this.conversationId, lid,
                        CloudMessageManager.this.context);
                alwaysGetFromLocal = imConfig.getBooleanPrefs(CloudMessageManager.this.context,
                        "CloudMessageAlwaysGetFromLocal", false);
            }
        });
        this.msgStore = new CloudAtMessageManager(context, session, conversationId, type, time, msgCount);
    }

    /**
     * Registers a new request and returns true only when conversationId is set, notify and
     * callback are non-null, and no request is in progress. An empty id posts code 0, and null
     * arguments report 0 through any current listener. A busy manager reports 8 to the listener
     * already registered, passing the new callback along. getFromCloud receives the open-chat flag
     * from startCloudSync.
     */
    private boolean initCallbacks(final IWxCallback callback, AutoCloudChatNotify notify,
            final boolean getFromCloud) {
        boolean result = false;
        if (TextUtils.isEmpty(conversationId)) {
            if (IMChannel.a_3) {
                Logger.d(TAG5, "会话id为空，漫游失败！");
            }
            postFinishMessages(0, null);
        } else if (notify == null || callback == null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPNotify != null) {
                        AutoCloudChatNotify notify = mPNotify.get();
                        if (notify != null) {
                            Logger.d(TAG5, "请求失败");
                            notify.onFinishSync(conversationId, 0, null, callback);
                        }
                    }
                }
            });
        } else if (mPNotify != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPNotify != null) {
                        AutoCloudChatNotify notify = mPNotify.get();
                        if (notify != null) {
                            Logger.d(TAG5, "正在请求");
                            notify.onFinishSync(conversationId, 8, null, callback);
                        }
                    }
                }
            });
        } else {
            // Invalidate the replies of any earlier request before registering the new listener.
            incrementSyncSeq();
            mPNotify = new WeakReference<AutoCloudChatNotify>(notify);
            this.managerCallback = callback;
            Logger.d(TAG5, "initManagerCallback, notify = " + notify + ", mPNotify = " + mPNotify);
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPNotify != null) {
                        AutoCloudChatNotify notify = mPNotify.get();
                        if (notify != null) {
                            notify.onStartAutoSync(managerCallback);
                        }
                    }
                }
            });
            // Open-chat delay: after 500 ms, a result already buffered by postFinishMessages is
            // delivered; otherwise 88 is stored so the next result bypasses the buffer. For
            // example, a local page ready at 120 ms waits until 500 ms, while one ready at 800 ms
            // goes out at once.
            if (getFromCloud) {
                this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingResultCode != -1) {
                            postFinishMessages(pendingResultCode, pendingMessages);
                        } else {
                            pendingResultCode = 88;
                        }
                    }
                }, 500);
            }
            result = true;
        }
        return result;
    }

    /**
     * Runs on the main thread, so the single timeoutRunnable is only re-armed there. Removing it
     * first keeps at most one timeout pending, and the new action fires after 10 seconds unless
     * postFinishMessages or a failure path removes it.
     */
    private void scheduleTimeout(final boolean increment, final TimeoutAction action) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(timeoutRunnable);
                if (increment) {
                    incrementSyncSeq();
                }
                timeoutRunnable.setAction(action);
                mainHandler.postDelayed(timeoutRunnable, 10 * 1000);
            }
        });
    }

    /**
     * Delivers a result code and messages to the current listener on the main thread. Codes 23 and
     * 24 set and clear cloudOpen on the calling thread before posting. Once delivered, the buffer,
     * listener and callback are reset and the timeout is cancelled. The messages are then cached
     * on the worker, keyed by the first message's time.
     */
    private void postFinishMessages(final int resultCode, final List<Message> messages) {
        if (resultCode == 23) {
            this.cloudOpen = true;
        } else if (resultCode == 24) {
            this.cloudOpen = false;
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (IMChannel.a_3) {
                    Logger.d(TAG5, "获取漫游消息成功, resultCode = " + resultCode);
                    if (messages != null) {
                        Logger.d(TAG5, "msgSize = " + messages.size());
                    }
                }
                // 打开聊天窗口时先缓存结果，等延迟任务再回调
                if (pendingResultCode == -1 && resultCode != 21
                        && CloudMessageManager.this.isOpenChat) {
                    // Reached only while no result is buffered, the request is open-chat and the
                    // code is not 21, so a cancel skips the buffer.
                    if (pendingMessages == null) {
                        pendingMessages = new ArrayList<Message>();
                    }
                    // The buffer keeps only the latest result; the elements are copied in, so
                    // later changes to the caller's list do not affect it.
                    pendingMessages.clear();
                    if (messages != null) {
                        pendingMessages.addAll(messages);
                    }
                    pendingResultCode = resultCode;
                } else if (mPNotify != null) {
                    AutoCloudChatNotify notify = mPNotify.get();
                    if (notify != null) {
                        mainHandler.removeCallbacks(timeoutRunnable);
                        if (messages != null && !messages.isEmpty()) {
                            // The listener gets a copy; an empty list is passed as null.
                            notify.onFinishSync(conversationId, resultCode, new ArrayList<Message>(messages),
                                    managerCallback);
                        } else {
                            notify.onFinishSync(conversationId, resultCode, null, managerCallback);
                        }
                        pendingMessages = null;
                        pendingResultCode = -1;
                        mPNotify = null;
                        managerCallback = null;
                        Logger.d(TAG5, "postFinishMessages, mPNotify = null");
                    }
                    // Caching runs on the worker even when the weakly held listener is already
                    // gone.
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (messages != null && !messages.isEmpty()) {
                                addMessagesByTime(messages, messages.get(0).getTime());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Records the range a server reply covered. Sync ranges run from a newer startTime down to an
     * older endTime. A reply shorter than msgCount covers the whole range and ends paging by
     * clearing nextKey, while a full reply covers only down to its last message. For example,
     * range 1000..500 with msgCount 20 and 20 messages ending at 700 adds 1000..700. The saved
     * list replaces timeDurations.
     */
    private void updateTimeDurations(List<IMsg> messages, long startTime, long endTime) {
        timeLineManager.mergeDurations(timeDurations);
        if (messages == null || messages.size() < msgCount) {
            nextKey = null;
            timeLineManager.addDuration(timeDurations, startTime, endTime);
        } else if (messages != null) {
            timeLineManager.addDuration(timeDurations, startTime,
                    Long.valueOf(messages.get(messages.size() - 1).getTime()));
        }
        timeDurations = timeLineManager.saveDurations(conversationId, timeDurations, lid, context);
    }

    /**
     * Converts server messages to Message objects marked read, skipping nulls and failed
     * conversions, then writes the new ones to the database. P2P and shop go through
     * queryAndSaveMessages; tribes go through syncMessages, which also collects at-flagged
     * messages. Returns the full converted list, including messages that were already stored.
     */
    private List<IMsg> convertMessages(List<IMsg> messages) {
        List<IMsg> result = new ArrayList<IMsg>();
        if (messages != null && messages.size() > 0) {
            for (IMsg msg : messages) {
                if (msg != null) {
                    Message message = msgConverter.convertMsg(msg, msg.getAuthorName());
                    if (message != null) {
                        message.setHasRead(YWMessageType.ReadState.read);
                        result.add(message);
                    }
                }
            }
        }
        if (conversationType == YWConversationType.P2P
                || conversationType == YWConversationType.SHOP) {
            queryAndSaveMessages(result, context, conversationId, lid, true, true);
        } else if (conversationType == YWConversationType.Tribe
                || conversationType == YWConversationType.HJTribe) {
            syncMessages(result, context, conversationId, lid, true);
        }
        return result;
    }

    /**
     * Chooses the server range that fills the gap around offsetTime. A duration starting before
     * monthStartTime switches to local-only paging. Otherwise, a startTime newer than the first
     * duration's start syncs down to that start, and a closed duration is re-synced as a whole. An
     * open duration (end -1) syncs down to monthStartTime, or one month further when it starts
     * exactly at monthStartTime.
     */
    private void fixTimeLineHole(long startTime) {
        CloudSyncRequestTimeDuration duration = timeLineManager.findDuration(timeDurations, offsetTime, false);
        Logger.d(TAG5, "fixTimeLineHole, offsetTime = " + formatTime(offsetTime));
        Logger.d(TAG5, "fixTimeLineHole, startTime = " + formatTime(duration.getStartTime())
                + ", endTime = " + formatTime(duration.getEndTime()));
        Logger.d(TAG5, "fixTimeLineHole, MONTH = " + formatTime(monthStartTime));
        if (duration.getStartTime() < monthStartTime) {
            this.beyondCacheTime = true;
            fetchCloudMessages(getSyncSeq());
        } else {
            if (timeDurations != null && !timeDurations.isEmpty()) {
                long cacheHead = timeDurations.get(0).getStartTime();
                if (startTime > cacheHead) {
                    syncRange(startTime, cacheHead);
                    return;
                }
            }
            long endTime = -1;
            if (duration.getEndTime() != endTime) {
                syncRange(duration.getStartTime(), duration.getEndTime());
            } else {
                // Starts below monthStartTime already left through the first branch, so this test
                // sees only equality. A start equal to monthStartTime gives an end of
                // monthStartTime minus 2592000 seconds; a later start syncs from itself down to
                // monthStartTime.
                long tmp = duration.getStartTime();
                long one_month = 60 * 60 * 24 * 30L;
                if (duration.getStartTime() <= monthStartTime) {
                    tmp = tmp - one_month;
                } else {
                    tmp = monthStartTime;
                }
                syncRange(duration.getStartTime(), tmp);
            }
        }
    }

    /**
     * Synchronized because it runs on the worker and, through LocalLoadTask, on the main thread. A
     * different startTime discards the cache, and only messages whose time equals startTime are
     * kept. For example, startTime 100 with messages at 100, 100 and 95 leaves the placeholder
     * plus two messages.
     */
    private synchronized void addMessagesByTime(List<Message> messages, long startTime) {
        if (localMessages.isEmpty()) {
            localMessages.add(0, new Message());
            localMessages.get(0).setTime(startTime);
        } else if (localMessages.get(0).getTime() != startTime) {
            localMessages.clear();
            localMessages.add(0, new Message());
            localMessages.get(0).setTime(startTime);
        }
        for (Message msg : messages) {
            // 只缓存页面需要的数据
            if (msg.getTime() == startTime) {
                localMessages.add(msg);
            }
        }
    }

    /**
     * Picks the later of the account's cloud start time and the server time minus 2592000 seconds
     * (the value one_month holds below); a non-positive cloud time means the 30-day bound. For
     * example, a server time of 10,000,000 seconds with cloud time 9,000,000 gives 9,000,000,
     * while cloud time 5,000,000 gives 7,408,000.
     */
    private void initMonthStartTime() {
        long cloudTime = wxContext.getEgoAccount().getCloudQStatBTime();
        if (cloudTime <= 0) {
            monthStartTime = session.getServerTime() / 1000 - 2592000L;
        } else if (cloudTime > session.getServerTime() / 1000 - 2592000L) {
            monthStartTime = cloudTime;
        } else {
            monthStartTime = session.getServerTime() / 1000 - 2592000L;
        }
    }

    /**
     * Sends one server sync from startTime back to endTime, both in seconds, with the current
     * nextKey. The SyncCallback captures the current syncSeq so replies from superseded requests
     * are dropped, and syncStartTime feeds the latency statistic. Conversation types other than
     * P2P, shop and the two tribe kinds send nothing.
     */
    private void syncRange(final long startTime, final long endTime) {
        String startTimeStr = formatTime(startTime);
        String endTimeStr = formatTime(endTime);
        Logger.d(TAG5 + "@mList", "startTime:" + startTimeStr + "   endTime:" + endTimeStr);
        if (conversationType == YWConversationType.P2P
                || conversationType == YWConversationType.SHOP) {
            syncStartTime = SystemClock.elapsedRealtime();
            CloudHttpClient.getInstance().syncP2PMessages(wxContext, peerId, startTime, endTime, msgCount,
                    nextKey, true,
                    new SyncCallback(getSyncSeq(), startTime, endTime, true, false));
            if (IMChannel.a_3) {
                Logger.d(TAG5, "开始漫游单聊消息" + ", userId = " + peerId + ", startTime =" + startTimeStr
                        + ", endTime = " + endTimeStr + ", msgCount = " + msgCount + ", needVerify = " + true);
            }
        } else if (conversationType == YWConversationType.Tribe
                || conversationType == YWConversationType.HJTribe) {
            boolean needVerify = true;
            Logger.i(TAG5, "sync tribe msg");
            syncStartTime = SystemClock.elapsedRealtime();
            CloudHttpClient.getInstance().syncTribeMessages(wxContext, time, startTime, endTime, msgCount,
                    nextKey, needVerify,
                    new SyncCallback(getSyncSeq(), startTime, endTime, false, false));
            if (IMChannel.a_3) {
                Logger.d(TAG5, "开始漫游群聊消息" + "tribeId = " + time + ", startTime =" + startTimeStr
                        + ", endTime = " + endTimeStr + ", msgCount = " + msgCount + ", needVerify = "
                        + needVerify);
            }
        }
    }

    /**
     * Runs on the worker after a server error and acts only while a listener is alive. Code 0 and
     * unlisted codes serve the database page as TYPE_INIT. Code 4 cancels the timeout, turns
     * cloudOpen off and serves TYPE_FALLBACK before posting code 10. Code 5 cancels and reports 9,
     * dropping the listener. Code 6 marks the range beyond the cache and pages locally.
     */
    private synchronized void onSyncFailed(int resultCode, long startTime, long endTime) {
        if (IMChannel.a_3) {
            Logger.d(TAG5,
                    "漫游消息失败" + ", retCode = " + resultCode + ", startTime = " + formatTime(startTime)
                            + ", endTime = " + formatTime(endTime));
        }
        if (mPNotify == null || mPNotify.get() == null) {
            if (mPNotify == null) {
                Logger.d(TAG5, "mPNotify = null");
            } else {
                Logger.d(TAG5, "mPNotify.get() = null");
            }
        } else {
            switch (resultCode) {
                case 0:
                    loadFromLocal(TYPE_INIT);
                    break;
                case 4:
                    mainHandler.removeCallbacks(timeoutRunnable);
                    //需要加syncSeq，避免取消后也去取到后台的值
                    incrementSyncSeq();
                    this.cloudOpen = false;
                    loadFromLocal(TYPE_FALLBACK);
                    this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPNotify != null) {
                                AutoCloudChatNotify notify = mPNotify.get();
                                if (notify != null) {
                                    Logger.d(TAG5, "漫游状态没有开启, 漫游消息失败");
                                    notify.onFinishSync(conversationId, 10, null, managerCallback);
                                }
                            }
                        }
                    });
                    break;
                case 5:
                    mainHandler.removeCallbacks(timeoutRunnable);
                    //需要加syncSeq，避免取消后也去取到后台的值
                    incrementSyncSeq();
                    this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPNotify != null) {
                                AutoCloudChatNotify notify = mPNotify.get();
                                if (notify != null) {
                                    Logger.d(TAG5, "当前请求的认证校验失效，需重新设置");
                                    notify.onFinishSync(conversationId, 9, null, managerCallback);
                                }
                                mPNotify = null;
                            }
                        }
                    });
                    break;
                case 6:
                    this.beyondCacheTime = true;
                    fetchCloudMessages(getSyncSeq());
                    break;
                default:
                    loadFromLocal(TYPE_INIT);
                    break;
            }
        }
    }

    private void sendPasswordRequest(String password, IWxCallback callback) {
        CloudHttpClient.getInstance().verifyMessageSyncPwd(wxContext, password, new VerifyCallback(callback));
    }

    /**
     * Reads a page before offsetTime through getFromLocal2 and moves offsetTime to the first
     * returned message's time (unchanged when the page is empty). It then maps the mode and page
     * size to a result code. For example, with msgCount 20 and 12 messages, TYPE_CHECK after the
     * first pull posts 19 and TYPE_FALLBACK posts 34. TYPE_LOCAL_NEXT has no case, so it posts
     * nothing.
     */
    private void loadFromLocal(int type) {
        if (IMChannel.a_3) {
            Logger.d(TAG5, "开始从本地漫游消息，type = " + type);
        }
        List<Message> result = getFromLocal2(this.offsetTime, localMessages, this.msgCount, type);
        if (!result.isEmpty()) {
            this.offsetTime = result.get(0).getTime();
        }
        if (IMChannel.a_3) {
            Logger.d(TAG5, "mOffsetTime = " + this.offsetTime);
        }
        switch (type) {
            case TYPE_INIT:
                postFinishMessages(4, result);
                break;
            case TYPE_PREV:
                // After the first pull, a short page gives 3 and a full one 4. Before it, a failed
                // batch gives 40, a gap after a successful batch gives 26, and anything else gives
                // 1.
                if (firstPullDone) {
                    if (result.size() < this.msgCount) {
                        postFinishMessages(3, result);
                    } else {
                        postFinishMessages(4, result);
                    }
                } else {
                    if (!batchSuccess) {
                        // 第一次下拉，但是batch接口没有调用成功的逻辑
                        postFinishMessages(40, result);
                    } else if (batchSuccess && hasGap) {
                        postFinishMessages(26, result);
                    } else {
                        postFinishMessages(1, result);
                    }
                }
                break;
            case TYPE_REFRESH:
                postFinishMessages(17, result);
                break;
            case TYPE_CHECK:
                if (!firstPullDone) {
                    postFinishMessages(28, result);
                } else if (result.size() < msgCount) {
                    postFinishMessages(19, result);
                } else {
                    postFinishMessages(18, result);
                }
                break;
            case TYPE_FALLBACK:
                if (result.size() < msgCount) {
                    postFinishMessages(34, result);
                } else {
                    postFinishMessages(33, result);
                }
                break;
        }
    }

    /**
     * Input is in seconds. Output uses the default time zone with no zero padding; for example, 0
     * gives 1970/1/1/0:0:0 when that zone is UTC. Used only in logs.
     */
    private String formatTime(long timeInSeconds) {
        Date date = new Date(timeInSeconds * 1000);
        return String.valueOf(1900 + date.getYear()) + "/" + String.valueOf(date.getMonth() + 1) + "/"
                + String.valueOf(date.getDate()) + "/" + String.valueOf(date.getHours()) + ":"
                + String.valueOf(date.getMinutes()) + ":" + String.valueOf(date.getSeconds());
    }

    /**
     * Both accessors share the instance lock because the counter is read and bumped from the main,
     * worker and AsyncTask threads.
     */
    private synchronized int getSyncSeq() {
        return syncSeq;
    }

    private synchronized void incrementSyncSeq() {
        syncSeq++;
    }

    /**
     * Stores server messages of many tribes at once. Each conversation's list is deduplicated and
     * saved through queryAndSaveMessages, and its key always appears in the result, with an empty
     * list when nothing came back. Messages from both maps are then passed together to
     * saveMessages.
     */
    static Map<String, List<Message>> loadMessagesMap(Context context,
            Map<String, List<IMsg>> nobannedTribeMsgMap, Map<String, List<IMsg>> bannedTribeMsgMap, String lid) {
        List<Message> allMessages = new ArrayList<Message>();
        Map<String, List<Message>> messageMap = new HashMap<String, List<Message>>();

        if (nobannedTribeMsgMap != null && !nobannedTribeMsgMap.isEmpty()) {
            for (Map.Entry<String, List<IMsg>> entry : nobannedTribeMsgMap.entrySet()) {
                List<Message> messages =
                        queryAndSaveMessages(entry.getValue(), context, entry.getKey(), lid, true, false);
                if (messages != null) {
                    messageMap.put(entry.getKey(), messages);
                } else {
                    messageMap.put(entry.getKey(), new ArrayList<Message>());
                }
                if (messages != null && !messages.isEmpty()) {
                    allMessages.addAll(messages);
                }
            }
        }
        if (bannedTribeMsgMap != null && !bannedTribeMsgMap.isEmpty()) {
            for (Map.Entry<String, List<IMsg>> entry : bannedTribeMsgMap.entrySet()) {
                List<Message> messages =
                        queryAndSaveMessages(entry.getValue(), context, entry.getKey(), lid, true, false);
                if (messages != null) {
                    messageMap.put(entry.getKey(), messages);
                } else {
                    messageMap.put(entry.getKey(), new ArrayList<Message>());
                }
                if (messages != null && !messages.isEmpty()) {
                    allMessages.addAll(messages);
                }
            }
        }
        saveMessages(context, allMessages, true, lid);
        return messageMap;
    }

    /**
     * Keeps only messages not yet in the database and saves them. It deduplicates the input, then
     * builds one OR query that matches each message by id, sender and conversation, or by time
     * when the id is 0. Messages whose row is found are dropped, and the rest are bulk-saved. SQL
     * binds AND tighter than OR, so each three-term group matches one message. Returns the saved
     * list.
     */
    static List<Message> queryAndSaveMessages(List<IMsg> imsgList, Context context, String conversationId,
            String lid, boolean isAt, boolean updateVersion) {
        List<Message> messageList = removeDuplicateMessages(imsgList, context, lid, conversationId);
        if (messageList != null && messageList.size() > 0) {
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgs = new ArrayList<String>();
            for (int i = 0; i < messageList.size(); i++) {
                long messageId = messageList.get(i).getMsgId();
                String sendId = messageList.get(i).getAuthorId();
                messageList.get(i).setConversationId(conversationId);
                messageList.get(i).setHasSend(YWMessageType.SendState.received);
                long time = messageList.get(i).getTime();
                // Messages with an id need a sender and a conversation to be matched. For example,
                // ids 5 and 0 give 'messageId=? and sendId=? and conversationId=? or time=? and
                // sendId=? and conversationId=?' with six arguments.
                if (!TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(conversationId) && messageId != 0) {
                    if (i == 0) {
                        selection.append("messageId").append("=?")
                                .append(" and ")
                                .append("sendId")
                                .append("=?")
                                .append(" and ")
                                .append("conversationId")
                                .append("=?").append("");
                        selectionArgs.add(String.valueOf(messageId));
                        selectionArgs.add(sendId);
                        selectionArgs.add(conversationId);
                    } else {
                        selection.append(" or ")
                                .append("messageId")
                                .append("=?")
                                .append(" and ")
                                .append("sendId")
                                .append("=?")
                                .append(" and ")
                                .append("conversationId")
                                .append("=?");

                        selectionArgs.add(String.valueOf(messageId));
                        selectionArgs.add(sendId);
                        selectionArgs.add(conversationId);
                    }
                } else if (messageId == 0) {
                    if (i == 0) {
                        selection.append("time").append("=?")
                                .append(" and ").append("sendId")
                                .append("=?").append(" and ")
                                .append("conversationId").append("=?");
                        selectionArgs.add(String.valueOf(time));
                        selectionArgs.add(sendId);
                        selectionArgs.add(conversationId);
                    } else {
                        selection.append(" or ").append("time")
                                .append("=?").append(" and ")
                                .append("sendId").append("=?")
                                .append(" and ").append("conversationId")
                                .append("=?");
                        selectionArgs.add(String.valueOf(time));
                        selectionArgs.add(sendId);
                        selectionArgs.add(conversationId);
                    }
                }
            }

            ImageMessageFactory msgConverter = new ImageMessageFactory(context, lid);
            // Rebuilt from the raw input using the author id. Keys are id, author and conversation
            // concatenated, so 123, abc and c1 give 123abcc1; the LinkedHashMap keeps first-seen
            // order.
            Map<String, Message> messageMap = new LinkedHashMap<String, Message>(imsgList.size());
            for (IMsg msg : imsgList) {
                if (msg != null) {
                    Message message = msgConverter.convertMsg(msg, msg.getAuthorId());
                    if (message != null) {
                        message.setConversationId(conversationId);
                        message.setHasSend(YWMessageType.SendState.received);
                        messageMap.put(message.getMsgId() + message.getAuthorId()
                                + message.getConversationId(), message);
                    }
                }
            }
            Cursor cursor = null;
            try {
                cursor =
                        ContactDbHelper.query(context, Constract.g.a, lid, null, selection.toString(),
                                selectionArgs.toArray(new String[selectionArgs.size()]), null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long messageId =
                                cursor.getLong(cursor.getColumnIndex("messageId"));
                        String sendId =
                                cursor.getString(cursor.getColumnIndex("sendId"));
                        String convId =
                                cursor.getString(cursor.getColumnIndex("conversationId"));
                        // Each stored row rebuilds the same concatenated key, so matching messages
                        // are removed from the set to save.
                        Message message = messageMap.get(messageId + sendId + convId);
                        if (message != null) {
                            messageMap.remove(messageId + sendId + convId);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                // Closed in finally, so an exception from the query or column reads still releases
                // the cursor.
                if (cursor != null) {
                    cursor.close();
                }
            }
            messageList = new ArrayList<Message>();
            for (Map.Entry<String, Message> entry : messageMap.entrySet()) {
                messageList.add(entry.getValue());
            }
            saveMessages(context, messageList, isAt, lid);
        }

        return messageList;
    }

    /**
     * Converts each message with the author name and sets the conversation. Duplicates by id,
     * author and conversation collapse, with later ones replacing the value while keeping the
     * first position. Null input gives an empty list, and the elapsed milliseconds are logged.
     */
    private static List<Message> removeDuplicateMessages(List<IMsg> imsgList, Context context, String lid,
            String conversationId) {
        long start = System.currentTimeMillis();
        List<Message> messageList = null;
        if (imsgList != null) {
            ImageMessageFactory msgConverter = new ImageMessageFactory(context, lid);
            Map<String, Message> messageMap = new LinkedHashMap<String, Message>(imsgList.size());
            messageList = new ArrayList<Message>();
            for (IMsg msg : imsgList) {
                if (msg != null) {
                    Message message = msgConverter.convertMsg(msg, msg.getAuthorName());
                    if (message != null) {
                        message.setConversationId(conversationId);
                        messageMap.put(message.getMsgId() + message.getAuthorId()
                                + message.getConversationId(), message);
                    }
                }
            }
            for (Map.Entry<String, Message> entry : messageMap.entrySet()) {
                messageList.add(entry.getValue());
            }
            Logger.v(TAG5, "rmDupSingleMsgs, time = " + (System.currentTimeMillis() - start));
        } else {
            messageList = new ArrayList<Message>();
        }
        return messageList;
    }

    /**
     * Marks each message as cloud-sourced, flags its ContentValues with _sqlReplace and inserts
     * all of them in one bulkInsert; an empty list writes nothing.
     */
    private static void saveMessages(Context context, List<Message> messages, boolean updateVersion,
            String lid) {
        int size = messages.size();
        if (size > 0) {
            ContentValues[] messageValues = new ContentValues[size];
            for (int i = 0; i < size; i++) {
                Message message = messages.get(i);
                if (message != null) {
                    message.setCloud(true);
                    messageValues[i] = message.getContentValues();
                    messageValues[i].put("_sqlReplace", true);
                }
            }
            ContactDbHelper.bulkInsert(context, Constract.g.a, lid, messageValues);
        }
    }

    /**
     * Tribe counterpart of queryAndSaveMessages. If any message has a positive at-flag and isAt is
     * set, the whole list first goes to CloudAtMessageManager.collectAtMessages. imsgList must be
     * non-null because filterAtMessages iterates it. Ids and times are written into the SQL text
     * as numbers, so only sender and conversation are bound: two arguments per message.
     */
    public static List<Message> syncMessages(List<IMsg> imsgList, Context context, String conversationId,
            String lid, boolean isAt) {
        List<IMsg> atImsgList = filterAtMessages(imsgList);
        if (atImsgList != null && atImsgList.size() > 0 && isAt) {
            CloudAtMessageManager.collectAtMessages(imsgList, context, conversationId, lid, !isAt);
        }

        List<Message> messageList = filterNewMessages(imsgList, context, lid, conversationId);
        if (messageList != null && messageList.size() > 0) {
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgs = new ArrayList<String>();
            for (int i = 0; i < messageList.size(); i++) {
                long messageId = messageList.get(i).getMsgId();
                String sendId = messageList.get(i).getAuthorId();
                messageList.get(i).setConversationId(conversationId);
                messageList.get(i).setHasSend(YWMessageType.SendState.received);
                String convId = messageList.get(i).getConversationId();
                long time = messageList.get(i).getTime();
                Logger.d(TAG5, "msgContent = " + messageList.get(i).getContent() + ", msgId = " + messageId);
                if (!TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(convId) && messageId != 0) {
                    if (i == 0) {
                        selection.append("messageId").append("=")
                                .append(messageId).append(" and ")
                                .append("sendId").append("=?")
                                .append(" and ")
                                .append("conversationId").append("=?");
                    } else {
                        selection.append(" or ").append("messageId")
                                .append("=").append(messageId).append(" and ")
                                .append("sendId").append("=?")
                                .append(" and ")
                                .append("conversationId").append("=?");
                    }
                    selectionArgs.add(String.valueOf(sendId));
                    selectionArgs.add(String.valueOf(convId));
                } else if (messageId == 0) {
                    if (i == 0) {
                        selection.append("time").append("=").append(time)
                                .append(" and ").append("sendId")
                                .append("=?").append(" and ")
                                .append("conversationId").append("=?");
                    } else {
                        selection.append(" or ").append("time")
                                .append("=").append(time).append(" and ")
                                .append("sendId").append("=?")
                                .append(" and ")
                                .append("conversationId").append("=?");
                    }
                    selectionArgs.add(String.valueOf(sendId));
                    selectionArgs.add(String.valueOf(convId));
                }
            }

            // Same key scheme as queryAndSaveMessages, built with the author name; rows found in
            // the database are removed before saving.
            Map<String, Message> messageMap = new LinkedHashMap<String, Message>(imsgList.size());
            Iterator<IMsg> it = imsgList.iterator();
            ImageMessageFactory msgConverter = new ImageMessageFactory(context, lid);
            while (it.hasNext()) {
                IMsg msg = it.next();
                if (msg != null) {
                    Message message = msgConverter.convertMsg(msg, msg.getAuthorName());
                    if (message != null) {
                        message.setConversationId(conversationId);
                        message.setHasSend(YWMessageType.SendState.received);
                        messageMap.put(message.getMsgId() + message.getAuthorId()
                                + message.getConversationId(), message);
                    }
                }
            }

            Cursor cursor = null;
            try {
                cursor =
                        ContactDbHelper.query(context, Constract.g.a, lid, null, selection.toString(),
                                selectionArgs.toArray(new String[selectionArgs.size()]), null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long messageId =
                                cursor.getLong(cursor.getColumnIndex("messageId"));
                        String sendId =
                                cursor.getString(cursor.getColumnIndex("sendId"));
                        String convId =
                                cursor.getString(cursor.getColumnIndex("conversationId"));
                        Message message = messageMap.get(messageId + sendId + convId);
                        if (message != null) {
                            messageMap.remove(messageId + sendId + convId);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            messageList = new ArrayList<Message>();
            for (Map.Entry<String, Message> entry : messageMap.entrySet()) {
                messageList.add(entry.getValue());
            }
            saveMessages(context, messageList, isAt, lid);
        }
        return messageList;
    }

    /**
     * Same conversion and deduplication as removeDuplicateMessages without the timing, except that
     * null input returns null; syncMessages checks for that.
     */
    private static List<Message> filterNewMessages(List<IMsg> imsgList, Context context, String lid,
            String conversationId) {
        List<Message> messageList = null;
        if (imsgList != null) {
            ImageMessageFactory msgConverter = new ImageMessageFactory(context, lid);
            Map<String, Message> messageMap = new LinkedHashMap<String, Message>(imsgList.size());
            messageList = new ArrayList<Message>();
            for (IMsg msg : imsgList) {
                if (msg != null) {
                    Message message = msgConverter.convertMsg(msg, msg.getAuthorName());
                    if (message != null) {
                        message.setConversationId(conversationId);
                        messageMap.put(message.getMsgId() + message.getAuthorId()
                                + message.getConversationId(), message);
                    }
                }
            }
            for (Map.Entry<String, Message> entry : messageMap.entrySet()) {
                messageList.add(entry.getValue());
            }
        }
        return messageList;
    }

    /**
     * Cancels the pending timeout and bumps syncSeq so replies of the running sync are dropped,
     * then asks the server to verify the password; VerifyCallback reports the outcome. A missing
     * password or callback posts code 0 instead.
     */
    public void verifyCloudPassword(String password, IWxCallback callback) {
        this.mainHandler.removeCallbacks(timeoutRunnable);
        incrementSyncSeq();
        if (password != null && callback != null) {
            sendPasswordRequest(password, callback);
        } else {
            postFinishMessages(0, null);
        }
    }

    /**
     * Open-chat path: starts from the current server time, clears the cache and reads the newest
     * local page. For a Tribe (not HJTribe) conversation with local messages whose tribe has
     * msgRecType 0, it syncs from now back to the last local message instead of delivering.
     * Otherwise it posts code 16.
     */
    private void loadInitialMessages(int seq) {
        offsetTime = session.getServerTime() / 1000;
        localMessages.clear();
        //调用基类方法从本地取数据
        List<Message> initialMessages =
                loadMessagesBefore(0, localMessages, msgCount);
        if (IMChannel.a_3) {
            Logger.d(TAG5, "开始从本地获取漫游消息！");
        }
        if (conversationType == YWConversationType.Tribe && initialMessages != null
                && initialMessages.size() > 0) {
            // conversationId must be 'tribe' followed by a number, so tribe12345 gives 12345;
            // anything else throws NumberFormatException.
            long tribeId = Long.parseLong(conversationId.substring("tribe".length()));
            tribe = session.getTribeManager().getSingleTribe(tribeId);
            if (tribe != null && tribe.getMsgRecType() == 0) {
                syncRange(session.getServerTime() / 1000,
                        initialMessages.get(initialMessages.size() - 1).getTime());
                return;
            }
        }
        postFinishMessages(16, initialMessages);
    }


    /**
     * Entry point behind getCloudMessages. Once initCallbacks accepts the request, firstMsgTime is
     * set on the calling thread and the rest runs on the worker. Outside open-chat, a 10-second
     * timeout is armed first. Then the disabled cloud config, a turned-off cloud or the local-only
     * preference answer from the database, import mode checks locally, and otherwise the server
     * path starts. Open-chat goes to loadInitialMessages without a timeout. A rejected request
     * gets onError(0) on a non-null callback.
     */
    public void startCloudSync(IWxCallback callback, AutoCloudChatNotify notify, final List<YWMessage> messages,
            final boolean batchIsSuccess, String nextKey, final boolean importNewAccount,
            final boolean meOpenChat, final boolean preFirstPull, final boolean isLocalNextPull) {
        if (initCallbacks(callback, notify, meOpenChat)) {
            if (messages != null && messages.size() > 0) {
                firstMsgTime = messages.get(0).getTime();
            } else {
                firstMsgTime = 0;
            }
            this.workHandler.post(new Runnable() {
                @Override
                public void run() {
                    long baseTimeTemp = 0;
                    batchSuccess = batchIsSuccess;
                    firstPullDone = preFirstPull;
                    isOpenChat = meOpenChat;
                    hasGap = false;
                    baseTime = 0;
                    // baseTime is taken only before the first pull; the timeout and the local
                    // fallbacks reuse it as the starting offset.
                    if (!firstPullDone && messages != null && !messages.isEmpty()) {
                        baseTimeTemp = messages.get(0).getTime();
                        baseTime = baseTimeTemp;
                    }
                    if (!meOpenChat) {
                        scheduleTimeout(false, new TimeoutAction(getSyncSeq(), baseTimeTemp));
                        if (AppContext.getInstance().getCloudConfig().isCloudDisabled()) {
                            if (!firstPullDone) {
                                offsetTime = baseTimeTemp;
                            }
                            loadFromLocal(TYPE_REFRESH);
                        } else if (cloudOpen && !alwaysGetFromLocal) {

                            if (importNewAccount) {
                                if (!firstPullDone) {
                                    offsetTime = baseTimeTemp;
                                }
                                loadFromLocal(TYPE_CHECK);
                            } else {
                                if (firstPullDone) {
                                    Logger.d(TAG5, "mIsBatchSuccess = " + batchSuccess
                                            + "第一次下拉成功完成，开始走正常的云端化消息收取逻辑");
                                    fetchCloudMessages(getSyncSeq());
                                } else if (isLocalNextPull) {
                                    // A local-next pull restarts from the current server time down
                                    // to monthStartTime.
                                    offsetTime = session.getServerTime() / 1000;
                                    syncRange(offsetTime, monthStartTime);
                                } else {
                                    Logger.d(TAG5, "mIsBatchSuccess = " + batchSuccess
                                            + "没有开始第一次下拉 || 第一次下拉没成功，设定OffsetTime");
                                    // Before the first pull, the offset is derived from the batch
                                    // messages relative to the batch duration, which also sets
                                    // hasGap.
                                    CloudSyncRequestTimeDuration duration =
                                            timeLineManager.getBatchDuration(timeDurations);
                                    offsetTime =
                                            calcNextOffset(messages == null ? null : new ArrayList<YWMessage>(messages), duration);
                                    Logger.d(TAG5, "mNextKey = " + CloudMessageManager.this.nextKey
                                            + ", mOffsetTime = " + formatTime(offsetTime));
                                    fetchCloudMessages(getSyncSeq());
                                }
                            }
                        } else {
                            if (!firstPullDone) {
                                offsetTime = baseTimeTemp;
                            }
                            loadFromLocal(TYPE_FALLBACK);
                        }
                    } else {
                        Logger.d(TAG5, "mIsBatchSuccess = " + batchSuccess + "打开聊天窗口，开始从本地获取漫游消息");
                        loadInitialMessages(getSyncSeq());
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError(0, "initManagerCallback return false");
            }
        }
    }

    /**
     * Core step, run on the worker after each sync or decision. Without recorded durations, it
     * syncs from offsetTime (the server time if 0) down to monthStartTime. Otherwise it reads the
     * next local page. An empty page works on the hole duration. A page not covered between
     * offsetTime and its first message, or shorter than msgCount, is filled from offsetTime. A
     * covered full page is delivered. Each sync reply comes back here.
     */
    private void fetchCloudMessages(int seq) {
        if (IMChannel.a_3) {
            Logger.d(TAG5, "漫游开启时间：" + formatTime(this.wxContext.getEgoAccount().getCloudQStatBTime()));
        }
        if (beyondCacheTime) {
            loadFromLocal(TYPE_PREV);
            Logger.d(TAG5, "超出服务器缓存时间，开始从本地获取消息");
        } else if (timeDurations.isEmpty()) {
            if (offsetTime == 0) {
                offsetTime = session.getServerTime() / 1000;
            }
            syncRange(offsetTime, monthStartTime);
        } else {
            // 得到从本地取到的消息列表
            List<Message> messages = getFromLocal2(offsetTime, localMessages, msgCount, TYPE_LOCAL_NEXT);
            // 检测相应时间片段是否存在Hole
            if (messages.isEmpty()) {
                // 本地当前时间点没有消息，直接进入空洞修补逻辑
                CloudSyncRequestTimeDuration timeDuration = timeLineManager.getHoleDuration(timeDurations);
                // The hole duration from timeLineManager supplies the start time when nothing is
                // stored before offsetTime.
                fixTimeLineHole(timeDuration.getStartTime());
            } else {
                long timeLineStartTime = messages.get(0).getTime();
                boolean covered = timeLineManager.isCovered(timeDurations, offsetTime, timeLineStartTime);
                // 如果存在Hole，对Hole进行修补
                if (!covered || messages.size() < msgCount) {
                    fixTimeLineHole(offsetTime);
                } else {
                    // 如果不存在Hole，记录时间并直接走正常流程
                    offsetTime = messages.get(0).getTime();
                    // Delivery codes follow the TYPE_PREV rules in loadFromLocal: 1 after the
                    // first pull; otherwise 40, 26 or 1 depending on the batch result and gap.
                    if (firstPullDone) {
                        if (IMChannel.a_3) {
                            Logger.d(TAG5, "第一次下拉已经完成过了，走正常的漫游逻辑！");
                        }
                        postFinishMessages(1, messages);
                    } else {
                        if (!batchSuccess) {
                            // 第一次下拉，但是batch接口没有调用成功的逻辑
                            if (IMChannel.a_3) {
                                Logger.d(TAG5, "用户第一次下拉，并且batch接口没有调用成功！");
                            }
                            postFinishMessages(40, messages);
                        } else if (batchSuccess && hasGap) {
                            if (IMChannel.a_3) {
                                Logger.d(TAG5, "用户第一次下拉，并且batch接口成功，" + "并且存在向中间查消息的情况！");
                            }
                            postFinishMessages(26, messages);
                        } else {
                            if (IMChannel.a_3) {
                                Logger.d(TAG5, "用户第一次下拉，并且batch接口成功，" + "从最后一条去重加入消息！");
                            }
                            postFinishMessages(1, messages);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds where paging resumes after a successful batch by comparing the duration's end with the
     * message times. If the end reaches the last message, hasGap is set and offsetTime is kept. If
     * it falls after the first message, the nearest message time at or above it is returned with
     * hasGap set. Otherwise the first message time is returned with no gap. For example, times
     * 100, 200, 300 and end 150 give 200.
     */
    private long calcNextOffset(ArrayList<YWMessage> messages, CloudSyncRequestTimeDuration duration) {
        if (messages == null || messages.isEmpty() || !batchSuccess) {
            return offsetTime;
        }
        long endTime = messages.get(messages.size() - 1).getTime();
        long startTime = messages.get(0).getTime();
        long timeLineStartTime = duration.getEndTime();
        if (timeLineStartTime >= endTime) {
            hasGap = true;
            return offsetTime;
        } else if (startTime < timeLineStartTime) {
            // 这段是针对当前获取消息队列中出现断层的情况
            long closestTime = 0;
            long min = Long.MAX_VALUE;
            for (YWMessage m : messages) {
                long diff = m.getTime() - timeLineStartTime;
                if (diff == 0) {
                    closestTime = m.getTime();
                    break;
                } else if (diff > 0) {
                    if (diff < min) {
                        min = diff;
                        closestTime = m.getTime();
                    }
                }
            }
            hasGap = true;
            return closestTime;
        } else {
            hasGap = false;
            return startTime;
        }
    }

    /**
     * Reads a page through the base loader. time is capped at firstMsgTime when set, so 500 with
     * firstMsgTime 400 reads from 400. Before the first pull, a gap or failed batch hands the base
     * loader a fresh empty list instead of localMessages for TYPE_PREV, TYPE_INIT and
     * TYPE_LOCAL_NEXT.
     */
    protected List<Message> getFromLocal2(long time, List<Message> messages, int count, int callType) {
        List<Message> results = null;
        Logger.d(TAG5 + "@mList", "start in getFromLocal():  " + formatTime(time) + " mStartTimeInMsgList:"
                + formatTime(firstMsgTime));
        if (time > firstMsgTime && firstMsgTime != 0) {
            time = firstMsgTime;
        }
        // 如果第一次下拉失败了，应该取不到旧的消息
        if (!firstPullDone && (hasGap || !batchSuccess)
                && (callType == TYPE_PREV || callType == TYPE_INIT || callType == TYPE_LOCAL_NEXT)) {
            messages = new ArrayList<Message>();
        }
        // Changes only the field: this read still uses the time computed above, and loadFromLocal
        // overwrites offsetTime again when the page is non-empty.
        if (!firstPullDone && callType == TYPE_INIT && baseTime != 0) {
            offsetTime = baseTime;
        }
        if (!firstPullDone && hasGap && batchSuccess && callType == TYPE_LOCAL_NEXT) {
            messages = new ArrayList<Message>();
        }
        // 调用基类方法从本地取数据
        results = super.loadMessagesBefore(time, messages, count);
        return results;
    }

    /**
     * Persists the inverse of enable as the local-only preference; the callback argument is not
     * called.
     */
    @Override
    public void setCloudState(boolean enable, IWxCallback callback) {
        alwaysGetFromLocal = !enable;
        imConfig.setBooleanPrefs(context, "CloudMessageAlwaysGetFromLocal", alwaysGetFromLocal);
        Logger.d(TAG5, "setCloudState: mIsAlwaysGetFromLocal = " + alwaysGetFromLocal);
    }

    @Override
    public void setCloudPassword(String password, IWxCallback callback) {
        verifyCloudPassword(password, callback);
    }

    /**
     * Requests tribe context messages from fromTime with requestKey. It records the request, marks
     * initialLoading, bumps syncSeq and arms a timeout with stamp 0 before sending. FetchCallback
     * captures the new syncSeq, so a later request or timeout makes its reply stale. The server
     * flag sent is !isNext.
     */
    public void loadTribeAtContext(IWxCallback callback, boolean isNext, int pageCount, long fromTime,
            String requestKey, long requestTime, int msgCount) {
        this.requestKey = requestKey;
        this.fromTime = fromTime;
        this.pageCount = pageCount;
        this.isPasswordRequest = true;
        this.requestTime = requestTime;
        this.requestCallback = callback;
        this.initialLoading = true;
        incrementSyncSeq();
        scheduleTimeout(false, new TimeoutAction(getSyncSeq(), 0));
        CloudHttpClient.getInstance().syncTribeAtContextMessage(session.getWXContext(), time, fromTime,
                requestKey, requestTime, msgCount, pageCount, !isNext, new FetchCallback(callback,getSyncSeq()));
    }

    /**
     * Re-reads the local-only preference synchronously, so this call uses the current value even
     * if the constructor's worker read has not run. Import mode is forced off when IMChannel.f()
     * equals TcmsConstants.TcmsCode.PC or 2.
     */
    @Override
    public void getCloudMessages(IWxCallback callback, AutoCloudChatNotify notify, List<YWMessage> messages,
            final boolean hasSuccessBatch, final String nextKey, final boolean isImportNewUser,
            final boolean isOpeningChat, final boolean hasFirstPull, final boolean isLocalNextPull) {
        this.isPasswordRequest = false;
        this.alwaysGetFromLocal =
                this.imConfig.getBooleanPrefs(this.context, "CloudMessageAlwaysGetFromLocal", false);
        Logger.d(TAG5, "getCloudMessages: mIsAlwaysGetFromLocal = " + this.alwaysGetFromLocal);
        this.session.setFlag(true);
        int deviceType = IMChannel.f();
        boolean importNewUser = deviceType == TcmsConstants.TcmsCode.PC ? false : isImportNewUser;
        startCloudSync(callback, notify, messages, hasSuccessBatch, nextKey,
                deviceType == 2 ? false : importNewUser, isOpeningChat, hasFirstPull, isLocalNextPull);
    }

    /**
     * Bumps syncSeq so in-flight replies are dropped and takes over notify and callback. It posts
     * 42 for the CALCEL_LOAD_MESSAGE_WITHOUT_CALLBACK parameter and 21 otherwise; 21 skips the
     * open-chat buffer.
     */
    @Override
    public void cancelLoadMessage(String param, Object obj, AutoCloudChatNotify notify, IWxCallback callback) {
        incrementSyncSeq();
        mPNotify = new WeakReference<AutoCloudChatNotify>(notify);
        managerCallback = callback;
        if (!TextUtils.isEmpty(param) && param.equals("CALCEL_LOAD_MESSAGE_WITHOUT_CALLBACK")) {
            postFinishMessages(42, null);
        } else {
            postFinishMessages(21, null);
        }
    }

    /**
     * Drops the listener and quits the worker looper; tasks still queued, or posted afterwards, do
     * not run.
     */
    @Override
    public void recycleManager() {
        mPNotify = null;
        if (workerThread != null) {
            workerThread.quit();
        }
        Logger.d(TAG5, "recycleManager, mPNotify = null");
    }

    /**
     * Builds parameters with the actor, server time in seconds, token and key, and sends them with
     * 8194 through CloudRequestSender. A failure while generating the token is logged, and the
     * request is still sent. A reply with code 0 passes result.stat to onSuccess; other codes pass
     * the code and raw body to onError; unparsable JSON gives onError(0). callback must be
     * non-null.
     */
    @Override
    public void getCloudState(final IWxCallback callback) {
        PasswordParams pParam = new PasswordParams();
        String userIdentity = getUserIdentity();
        long now = wxContext.getServerTime() / 1000;
        pParam.setActor(userIdentity);
        pParam.setNow(now);
        try {
            pParam.generateToken(wxContext.getEgoAccount().getCloudToken(), now, userIdentity);
            pParam.setKey(wxContext.getEgoAccount().getCloudUniqKey());
        } catch (Exception e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        CloudRequestSender.sendRequest(wxContext, new IWxCallback() {
            @Override
            public void onError(int errCode, String description) {
                callback.onError(errCode, description);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(Object... result) {
                String content = (String) result[0];
                try {
                    JSONObject jObj = new JSONObject(content);
                    if (jObj != null && jObj.getInt("code") == 0) {
                        JSONObject jResult = jObj.getJSONObject("result");
                        String status = jResult.getString("stat");
                        callback.onSuccess(status);
                    } else {
                        callback.onError(jObj.getInt("code"), content);
                    }
                } catch (JSONException e) {
                    callback.onError(0, e.getMessage());
                }
            }
        }, 8194, pParam.toJsonString());
    }

    /**
     * Overridable; the default is the short form of the account's encoded id.
     */
    protected String getUserIdentity() {
        return ConversationIdHelper.getShortUserId(wxContext.getEncodedId());
    }

    /**
     * Collects messages with a positive at-flag; imsgList must be non-null and free of null
     * elements.
     */
    private static List<IMsg> filterAtMessages(List<IMsg> imsgList) {
        List<IMsg> atImsgList = new ArrayList<IMsg>();
        for (IMsg msg : imsgList) {
            if (msg.getAtFlag() > 0) {
                atImsgList.add(msg);
            }
        }
        return atImsgList;
    }

    /**
     * Zero keeps the current page size; any other value, including a negative one, is taken.
     */
    public void setMsgCount(int msgCount) {
        if (msgCount != 0) {
            this.msgCount = msgCount;
        }
    }

    /**
     * Timeout work for one request. It fires only if its requestId is still current and a listener
     * is registered. It then bumps syncSeq so late server replies are dropped, and loads a local
     * page under the new value. timeStamp is the batch base time from startCloudSync, or 0.
     */
    class TimeoutAction implements CloudRequestAction {
        private int requestId = 0;
        private long timeStamp = 0;

        public TimeoutAction(int requestId, long timeStamp) {
            this.requestId = requestId;
            this.timeStamp = timeStamp;
        }

        @Override
        public void doAction() {
            if (this.requestId == getSyncSeq() && CloudMessageManager.this.mPNotify != null) {
                incrementSyncSeq();
                if (IMChannel.a_3) {
                    Logger.d(TAG5, "TimeOutAction");
                }
                new LocalLoadTask(getSyncSeq(), this.timeStamp).execute();
            }
        }
    }

    /**
     * Background local read used on timeout: the database read runs in doInBackground, and the
     * result is handled on the main thread in onPostExecute.
     */
    class LocalLoadTask extends AsyncTask<Void, Void, List<Message>> {
        private int requestId = 0;
        private long timeStamp = 0;

        public LocalLoadTask(int requestId, long timeStamp) {
            this.requestId = requestId;
            this.timeStamp = timeStamp;
        }

        @Override
        protected List<Message> doInBackground(Void... params) {
            List<Message> messages = loadLocalMessages(params);
            return messages;
        }

        /**
         * A pending tribe-context request fails first with code 9 and 'Time out!'. Then, if the
         * sequence is still current, the page is delivered with code 2, the request state is reset
         * and the page is cached. syncSeq is bumped whenever the sequence matched, even if nothing
         * was delivered. During initialLoading the page is null, so only the error and that bump
         * happen.
         */
        protected void handleResult(List<Message> messages) {
            if (CloudMessageManager.this.initialLoading) {
                CloudMessageManager.this.mainHandler.removeCallbacks(timeoutRunnable);
                if (requestCallback != null) {
                    requestCallback.onError(9, "Time out!");
                }
                Logger.d(TAG5, "漫游上下文超时。");
                CloudMessageManager.this.initialLoading = false;
            }
            if (CloudMessageManager.this.mPNotify != null && this.requestId == getSyncSeq()) {

                AutoCloudChatNotify notify = mPNotify.get();
                if (notify != null && messages != null) {
                    notify.onFinishSync(conversationId, 2, new ArrayList<Message>(
                            messages), CloudMessageManager.this.managerCallback);
                    pendingMessages = null;
                    pendingResultCode = -1;
                    mPNotify = null;
                    CloudMessageManager.this.managerCallback = null;
                    Logger.d(TAG5, "onPostExecute, mPNotify = null");
                    if (!messages.isEmpty()) {
                        addMessagesByTime(messages, messages.get(0).getTime());
                    }
                }
                incrementSyncSeq();
            }
        }

        /**
         * Before the first pull, a non-zero stamp resets offsetTime. The page is read before
         * offsetTime, which then moves to the page's first message.
         */
        protected List<Message> loadLocalMessages(Void... param) {
            List<Message> results = null;
            if (CloudMessageManager.this.initialLoading) {
                return null;
            }
            if (!firstPullDone && timeStamp != 0) {
                CloudMessageManager.this.offsetTime = timeStamp;
            }
            // 调用基类方法从本地取数据
            results =
                    loadMessagesBefore(CloudMessageManager.this.offsetTime, localMessages,
                            CloudMessageManager.this.msgCount);
            if (!results.isEmpty()) {
                CloudMessageManager.this.offsetTime = results.get(0).getTime();
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<Message> result) {
            handleResult(result);
            super.onPostExecute(result);
        }
    }

    /**
     * One reusable instance, so removeCallbacks can cancel it. setAction and run happen on the
     * main thread, and the action is cleared after running, so a repeated post does nothing until
     * setAction is called again.
     */
    class TimeoutRunnable implements Runnable {
        private TimeoutAction action;

        private TimeoutRunnable() {
        }

        @Override
        public void run() {
            if (action != null) {
                action.doAction();
            }
            action = null;
        }

        public void setAction(TimeoutAction action) {
            this.action = action;
        }
    }

    /**
     * Handles one syncRange reply: requestId is the syncSeq at send time, and startTime and
     * endTime are the requested range. isAtMsgs only changes the statistics page name, and every
     * construction shown passes false.
     */
    class SyncCallback implements IWxCallback {
        private int requestId;
        private long startTime;
        private long endTime;
        private boolean isP2P;
        private boolean isAtMsgs;

        private SyncCallback(int requestId, long startTime, long endTime, boolean isP2P, boolean isAtMsgs) {
            this.requestId = requestId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.isP2P = isP2P;
            this.isAtMsgs = isAtMsgs;
        }

        /**
         * Records the failure latency, then hands the error code to onSyncFailed on the worker; no
         * syncSeq check is made here.
         */
        @Override
        public void onError(final int errCode, String description) {
            long netTime = SystemClock.elapsedRealtime() - syncStartTime;
            if (isP2P) {
                TBS.Ext.commitEvent("Page_P2PChat", 65121, true, null,
                        "0", String.valueOf(netTime), null);
            } else {
                TBS.Ext.commitEvent("Page_TribeChat", 65122, true, null,
                        "0", String.valueOf(netTime), null);
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSyncFailed(errCode, startTime, endTime);
                }
            });
        }

        @Override
        public void onProgress(int progress) {
        }

        /**
         * On the worker, stale replies are dropped, and a result other than [message list, next
         * key] counts as failure 0. A null list ends the step without posting anything. Otherwise
         * the messages are stored, their range recorded, and fetchCloudMessages runs again,
         * reading the stored messages back locally or syncing the next gap. The sequence is
         * checked again because other threads may bump it meanwhile.
         */
        @Override
        public void onSuccess(final Object... result) {
            long netTime = SystemClock.elapsedRealtime() - syncStartTime;
            if (isP2P) {
                TBS.Ext.commitEvent("Page_P2PChat", 65121, false, null,
                        "1", String.valueOf(netTime), null);
            } else if (isAtMsgs) {
                TBS.Ext.commitEvent("Page_TribeChatAtMsgs", 65122,
                        false, null, "1", String.valueOf(netTime), null);
            } else {
                TBS.Ext.commitEvent("Page_TribeChat", 65122, false, null,
                        "1", String.valueOf(netTime), null);
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (requestId != getSyncSeq()) {
                        return;
                    }
                    if (result == null || result.length != 2) {
                        // 错误码当做0处理
                        onSyncFailed(0, startTime, endTime);
                        return;
                    }
                    List<IMsg> messages = (List<IMsg>) result[0];
                    String key = (String) result[1];
                    if (messages != null) {
                        nextKey = key;
                        convertMessages(messages);
                        final List<IMsg> imsgList = messages;
                        updateTimeDurations(imsgList, startTime, endTime);
                        if (requestId == getSyncSeq()) {
                            fetchCloudMessages(getSyncSeq());
                            Logger.d(TAG5, "漫游消息成功，msgSize = " + messages.size() + ", nextKey = " + key);
                        }
                    }
                }
            });
        }

    }

    /**
     * Relays the password verification outcome. Failure posts code 0 to the listener, the error to
     * the caller on the main thread and the code to onSyncFailed on the worker. Success, when a
     * callback was given, posts code 20 and calls onSuccess on the main thread.
     */
    class VerifyCallback implements IWxCallback {
        private IWxCallback callback;
        private long startTime;
        private long endTime;

        public VerifyCallback(IWxCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(final int errCode, final String description) {
            if (IMChannel.a_3) {
                Logger.d(TAG5, "漫游密码校验失败，code = " + errCode + ", info = " + description);
            }
            postFinishMessages(0, null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errCode, description);
                }
            });
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSyncFailed(errCode, startTime, endTime);
                }
            });
        }

        @Override
        public void onProgress(int arg0) {
        }

        @Override
        public void onSuccess(final Object... arg0) {
            if (this.callback != null) {
                if (IMChannel.a_3) {
                    Logger.d(TAG5, "漫游密码校验成功!");
                }
                postFinishMessages(20, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }
    }

    /**
     * Relays a tribe-context reply to the caller; requestId is the syncSeq captured by
     * loadTribeAtContext.
     */
    class FetchCallback implements IWxCallback {
        private IWxCallback callback;
        private int requestId;

        public FetchCallback(IWxCallback callback,int requestId) {
            this.callback = callback;
            this.requestId = requestId;
        }

        /**
         * Failure clears initialLoading on the main thread, so a later LocalLoadTask does not also
         * report a timeout.
         */
        @Override
        public void onError(final int errCode, final String description) {
            Logger.d(TAG5, "漫游消息上下文失败,code: " + errCode + " info: " + description);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initialLoading = false;
                    if (callback != null) {
                        callback.onError(errCode, description);
                    }
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
        }

        /**
         * initialLoading is cleared before the staleness check, so even a superseded reply ends
         * the loading state. Stale or malformed replies are dropped without a callback. Otherwise
         * the messages are converted and stored, their span from first to last message is recorded
         * as a duration, and the converted list is passed to the callback on the main thread.
         */
        @Override
        public void onSuccess(final Object... result) {

            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    initialLoading = false;
                    if (requestId != getSyncSeq()) {
                        return;
                    }
                    if (result == null || result.length != 1) {
                        return;
                    }
                    List<IMsg> messages = (List<IMsg>) result[0];
                    List<IMsg> msgs;
                    Logger.d(TAG5, "漫游消息上下文成功,消息条数：" + messages.size());
                    msgs = convertMessages(messages);
                    if (msgs.size() > 0) {
                        updateTimeDurations(msgs, msgs.get(0).getTime(), msgs.get(msgs.size() - 1).getTime());
                    }
                    final List<IMsg> converted = msgs;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(converted);
                            }
                        }
                    });
                }
            });
        }
    }
}
