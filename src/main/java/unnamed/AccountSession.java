/*
 * Manages one account's instant-messaging session. It builds the account's managers and registers
 * them on a channel event dispatcher, runs login with an optional timeout, and turns the channel's
 * login events into calls on pending login callbacks and connection listeners, posted to the main
 * thread. Callers set the context, then call bindAdvices, then login; initModules loads caches
 * once per instance. The login state (0 idle, 1 in progress, 2 logged in), the waiting callback
 * set and the timedOut and loggedIn flags are shared between login, startLogin, the timeout task,
 * isTimedOut, onLoginSuccess and onFail, so that a late result and the timeout do not both report
 * one attempt.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IPluginCallback;
import com.alibaba.mobileim.channel.event.IPublicMessageCallback;
import com.alibaba.mobileim.channel.event.IRoomMessageCallback;
import com.alibaba.mobileim.channel.event.ITradeInfoCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.lib.presenter.account.IAccount;
import com.alibaba.mobileim.lib.presenter.account.IIMConfig;
import com.alibaba.mobileim.lib.presenter.aop.AdviceBinder;
import com.alibaba.mobileim.lib.presenter.aop.IAccountAdvice;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.lib.presenter.message.IMsgReadedHandlerItf;
import com.alibaba.mobileim.lib.presenter.message.MsgReadedHandlerMgr;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.tcms.XPushManager;
import com.alibaba.util.IMUtilConfig;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import com.taobao.statistic.TBS;

/**
 * ClassName: AccountSession
 * 
 * Function: IMAccount
 * 
 */
public class AccountSession implements ILoginCallback, IAccount
{
    private static final String TAG = AccountSession.class.getSimpleName();
    // 默认服务器地址，不在其中的登录成功地址才会被保存
    private static final String[] SERVER_ADDRESSES = {"ims.example:443", "ims.example:80"};
    /**
     * Holder for the login phase; the channel event handlers lock its monitor while changing the
     * state and draining the waiting callbacks together.
     */
    class LoginState
    {
        /**
         * 0 means idle or failed, 1 a login in progress, 2 logged in. login() reads it to decide
         * whether to answer at once, join the running attempt, or start a new one.
         */
        public int state = 0;

        private LoginState()
        {
        }
    }

    /**
     * Created in bindAdvices with this session registered as a login callback; login requests hand
     * it to BlacklistService, and onLoginSuccess asks it for the subscription map.
     */
    private ChannelEventDispatcher loginService;
    private ContactManagerImpl contactManager;
    private ICloudMessageManager cloudMessageManager;
    private ConversationManagerImpl conversationManager;
    private TribeManager tribeManager;
    /**
     * Never null after construction. Its init state object also serves as a monitor that waiting
     * threads are woken on once initialisation succeeds.
     */
    private AccountInfo egoAccount;
    private String appSource;
    private IMConfigPrefs internalConfig;
    private MsgReadedHandlerMgr msgReadedHandlerMgr; // 消息已读状态管理类
    private ImContext imContext;
    private String showName;
    private String newestVersion;// 最新版本号
    private String newestUrl;// 最新版本下载地址

    /**
     * Set by loginOut and consumed by the next onLogout, which calls it once and clears it.
     */
    private IWxCallback logoutCallback;
    /**
     * Channel-event notifications are posted here, so they run on the main thread in posting
     * order.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callers of login() waiting for the outcome, guarded by callbackLock and emptied when a
     * success or failure is delivered. Being a HashSet, the same callback passed twice is notified
     * once.
     */
    private Set<IWxCallback> callbacks = new HashSet<>();
    private final Object callbackLock = new Object();
    /**
     * Touched only inside runnables posted to mainHandler, including add and remove, so iteration
     * there never races a change from another thread.
     */
    private Set<IYWConnectionListener> connectionListeners = new HashSet<>();
    //是否需要调用“得到我的信息”接口
    private boolean profileFetchPending = true;

    /**
     * 登录超时标志
     */
    private volatile boolean timedOut;
    /**
     * Guards the check-and-mark in isTimedOut on the volatile timedOut flag, which timeoutTask
     * sets once an attempt expires.
     */
    private final Object timeoutLock = new Object();

    /**
     * Flags for double-checked initialisation: bindAdvices and initModules read them without a
     * lock, then recheck under adviceLock and initLock.
     */
    private volatile boolean advicesBound = false;
    private volatile boolean dataLoaded = false;

    private final Object adviceLock = new Object();
    private final Object initLock = new Object();

    /**
     * Decides whether getMsgReadedHandlerItf hands out the read-state manager or null.
     */
    private boolean msgReadedCloudEnabled = true;

    private int loginCode = -1;
    private int failCode = -1;
    private long settingsTime = 0;

    private LoginState loginState = new LoginState();

    /**
     * Must come before bindAdvices, which gives the context's contact service to the conversation
     * manager, and before a login success, which reads the app key from it.
     */
    public void setImContext(ImContext context)
    {
        this.imContext = context;
    }

    public ImContext getImContext()
    {
        return this.imContext;
    }

    /**
     * A null account is reported as a statistics event and rejected with an exception. When the
     * source has no recognised prefix, the encoded id starts as the bare account name, so getLid
     * has a value before login assigns the server's user id.
     */
    public AccountSession(AccountInfo egoInfo, String source)
    {
        if (egoInfo == null)
        {
            TBS.Ext.commitEvent(65144, "SERVICE_BIND_CASH", "Account.Account() EgoAccount is null");
            throw new WXRuntimeException("WXContext object is null in MySelf.");
        }
        egoAccount = egoInfo;
        appSource = source;
        if (!ConversationIdHelper.hasPrefix(appSource))
            egoAccount.setEncodedId(egoAccount.getAccountName());
    }

    /**
     * Remembers the address the channel reports so later logins pass it to BlacklistService. Empty
     * addresses and both built-in defaults are ignored, and the preference is written only when
     * the value changed.
     */
    @Override
    public void onServerAddressNotify(String address)
    {
        if (TextUtils.isEmpty(address))
            return;
        boolean flag = false;
        for (String addressStr : SERVER_ADDRESSES)
        {
            if (addressStr.equals(address))
            {
                flag = true;
                break;
            }
        }

        if (!flag && !address.equals(PrefsUtils.getString(IMChannel.c(), "login_success_address")))
            PrefsUtils.putString(IMChannel.c(), "login_success_address", address);
    }

    /**
     * Code -2 comes from timeoutTask. For other codes the failure is delivered only if no timeout
     * has fired, and isTimedOut then claims the attempt and cancels the pending timeout, so that
     * timeout cannot report a second failure.
     */
    @Override
    public void onFail(final int code)
    {
        Logger.d(TAG, "onFail" + code);
        LogHelper.d("im@login", "[Login-onFail]onFail" + code);
        // The network check only adds a diagnostic log line; it does not change the outcome.
        if (egoAccount != null)
        {
            AccountInfo account = egoAccount;
            if ((account.getLoginParam() != null) && (account.getLoginParam().getPwdType() != null))
            {
                boolean haveNetwork = SysUtil.checkNetAvailable();
                if (haveNetwork)
                {
                    LogHelper.i("im@login", "[Login-onFail]登录失败，请确认当前连接的wifi能否连上互联网");
                    LogHelper.d("im@login", "[Login-onFail]network 200");
                } else
                {
                    LogHelper.i("im@login", "[Login-onFail]登录失败，当前无网络信号！");
                    LogHelper.d("im@login", "[Login-onFail]no network");
                }
            }
        }
        // Order of the test matters: for -2 isTimedOut is skipped, because timedOut is already set
        // and would otherwise suppress the timeout's own failure.
        if ((code == -2) || (!isTimedOut()))
        {
            // Account info is saved only when an encoded id exists.
            if (!TextUtils.isEmpty(egoAccount.getEncodedId()))
                AppKeyUtil.saveAccountInfo(this);
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Back to idle, so the next login() starts a fresh attempt instead of waiting
                    // on this one.
                    synchronized (loginState)
                    {
                        loginState.state = 0;
                        synchronized (callbackLock)
                        {
                            if (callbacks.size() > 0)
                            {
                                // Iterating a copy and removing only the copied entries means a
                                // callback that calls login() from onError registers a new waiter
                                // that survives this drain.
                                final Set<IWxCallback> copyCallbacks = new HashSet<IWxCallback>(callbacks);
                                for (IWxCallback iWxCallback : copyCallbacks)
                                {
                                    iWxCallback.onError(code, LoginErrors.getErrorMessage2(code));
                                }
                                callbacks.removeAll(copyCallbacks);
                                copyCallbacks.clear();
                            }
                        }
                    }
                    Iterator<IYWConnectionListener> iterator = connectionListeners.iterator();
                    while (iterator.hasNext())
                    {
                        final IYWConnectionListener listener = iterator.next();
                        // Listener codes: 1, 3, 34 and -2 keep their value with a specific or
                        // generic message, 2 becomes -253, anything else -255. A wrong-password
                        // code 2 thus reaches listeners as -253 while waiting callbacks received
                        // 2.
                        if ((code == 34) || (code == 1) || (code == 3) || (code == -2))
                        {
                            String errorInfoStr = "登录失败：请稍后重试。";
                            if (code == 3)
                            {
                                errorInfoStr = "登录失败：该帐号被系统禁止";
                            } else if (code == 34)
                            {
                                errorInfoStr = "登录失败：当前版本已过期，请升级后使用。";
                            } else if (code == 1)
                            {
                                errorInfoStr = "登录失败：帐号不存在。";
                            }
                            listener.onDisconnect(code, errorInfoStr);
                        } else if (code == 2)
                        {
                            listener.onDisconnect(-253, "登录失败：密码错误");
                        } else
                        {
                            listener.onDisconnect(-255, "登录失败，请稍后重试。");
                        }
                    }
                }
            });
        }
    }

    /**
     * 判断登录超时接口
     * 
     * @return false：登录成功or登录失败；true:登录超时
     */
    private boolean isTimedOut()
    {
        // Not a pure query. When no timeout has fired it claims the attempt by setting loggedIn
        // and removing timeoutTask, acting as a one-shot gate between the timeout and a real
        // result. Once timedOut is set it keeps returning true until login() clears it.
        boolean isTimeOut = true;
        synchronized (timeoutLock)
        {
            Logger.d(TAG, "isTimeOut = " + timedOut + ", isLogin = " + loggedIn);
            LogHelper.d("im@login", "[Login-isTimeOut]isTimeOut = " + timedOut + ", isLogin = " + loggedIn);
            if (timedOut)
            {
                isTimeOut = true;
            } else
            {
                // 标记已经登录成功，并取消超时任务
                loggedIn = true;
                mainHandler.removeCallbacks(timeoutTask);
                isTimeOut = false;
            }
        }
        return isTimeOut;
    }

    /**
     * Set when a result claims the attempt, or when timeoutTask finds the account already logged
     * in; timeoutTask fails the login only while this is false. login() and startLogin reset it
     * before arming a timeout.
     */
    private volatile boolean loggedIn;

    /**
     * A success arriving after timeoutTask already failed the attempt is dropped. Otherwise the
     * login is recorded in LoginStore and preferences, caches are loaded, the account is marked
     * initialised, feature config is bound to the new lid, waiting callbacks are notified, and
     * follow-up fetches start: profile, settings, blacklist, contact profiles and push binding.
     */
    @Override
    public void onLoginSuccess(final String userId, String nick)
    {
        LogHelper.i("im@login", "[Login-onLoginSuccess]" + userId + " 登录成功！");
        Logger.d(TAG, "onLoginSuccess");
        if (isTimedOut())
        {
            return;
        }

        // LoginStore gets the short form of the user id; the full form is stored on the account
        // below.
        LoginStore.setLoginUserId(ConversationIdHelper.getShortUserId(userId));//登录uid
        LoginStore.setLoginToken(egoAccount.getLoginToken());
        LoginStore.setAppKey(imContext.getAppKey());
        LoginStore.setPwdType(egoAccount.getLoginParam().getPwdType().getValue());

        // The account type depends on whether the server's user id carries a prefix.
        if (ConversationIdHelper.hasPrefix(userId))
            LoginStore.setAccountType(LoginStore.accountTypeOne);
        else
            LoginStore.setAccountType(LoginStore.accountTypeTwo);

        LoginStore.setAppId(IMChannel.f());//来源
        PrefsUtils.putBoolean(IMChannel.c(), "hasLoginOut", false);
        PrefsUtils.putString(IMChannel.c(), "account", egoAccount.getAccountName());

        // 判断如果是自动登录的push模式
        if (egoAccount.getLoginParam().getLoginMode() != 1)
        {
            AlarmReceiver.a(IMChannel.c());
        }
        // Caches are loaded before callbacks hear of success; this is a no-op if startLogin
        // already ran it.
        initModules();

        WXType.WXInitState state = egoAccount.getInitState();
        String loginToken = egoAccount.getLoginToken();
        egoAccount.getLoginParam().setToken(loginToken);
        // The previous init state object is the monitor, so threads that waited on it before the
        // change are the ones woken.
        synchronized (state)
        {
            egoAccount.setInitState(WXType.WXInitState.success);
            state.notifyAll();
        }
        // From here getLid returns the server's user id, which the feature config calls below use.
        egoAccount.setEncodedId(userId);
        FeatureConfig.currentLid = getLid();
        FeatureConfig.initForLid(getLid());
        FeatureConfig.bindAccount(getWXContext().getAccountName(), getLid());

        LoginStore.markLogin();

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (loginState)
                {
                    // Marks logged in, so later login() calls succeed immediately without
                    // registering.
                    loginState.state = 2;
                    synchronized (callbackLock)
                    {
                        if (callbacks.size() > 0)
                        {
                            Logger.d(TAG, "当前已有的notify**********************************");
                            for (IWxCallback iWxCallback : callbacks)
                            {
                                Logger.d(TAG, "notify = " + iWxCallback.hashCode());
                            }
                            Logger.d(TAG, "当前已有的notify**********************************");
                            for (IWxCallback iWxCallback : callbacks)
                            {
                                Logger.d(TAG, "login success notifying : notify = " + iWxCallback.hashCode());
                                iWxCallback.onSuccess();
                            }
                            callbacks.clear();
                        } else
                            Logger.d(TAG, "onLoginSuccess, notify == null");
                    }
                }
            }
        });

        showName = resolveShowName(ConversationIdHelper.getShortUserId(userId));

        // The own-profile request is sent at most once per session instance, on the first
        // successful login, and only if the global switch allows it.
        if (profileFetchPending)
        {
            profileFetchPending = false;
            if (IMUtilConfig.sEnableGetMyselfProfile)
            {
                CloudHttpClient.getInstance().asyncGetAccountProfile(egoAccount, null);
            }
        }

        AppKeyUtil.saveAccountInfo(this);
        msgReadedHandlerMgr.a();
        loginService.getSubscriptionMap();
        {//统一获取全部设置数据

            // Settings are fetched when the stored time is 0 or differs from server time by more
            // than 86,400,000 ms (one day) in either direction. For example stored 1,000,000 and
            // server 90,000,000 differ by 89,000,000, so a fetch is sent.
            long lastGetSettingsTime = PrefsUtils.getLongOrDefault(IMChannel.c(), getLid() + "lastGetAllSettingsTime", 0);
            if (lastGetSettingsTime == 0 || Math.abs(lastGetSettingsTime - getServerTime()) > 1000 * 3600 * 24)
            {// 每天最多获取一次
             //发送请求
                ContactManager.getInstance().fetchAll(imContext, 10, null);
            }
        }
       
        // Because && binds tighter than ||, the blacklist is loaded when the source is empty or is
        // neither of the two excluded sources.
        if ((TextUtils.isEmpty(appSource)) || (!appSource.equals("cntaobao")) && (!appSource.equals(ConversationIdHelper.getSystemPrefix())))
        {
            //taobao,sys不做如下请求
            if (BlacklistSwitch.isEnabled())
            {
                imContext.getContactService().loadBlacklist((IWxCallback) null);
            }
        }
        // After the contact sync, profiles for at most the first 100 contacts are requested in one
        // batch with the first non-null app key among them. With 250 contacts only 100 ids are
        // sent; if none has an app key nothing is requested. Errors and progress are ignored.
        contactManager.syncContacts(1, new IWxCallback()
        {

            @Override
            public void onSuccess(Object... result)
            {
                //按需设置联系人
                if (imContext != null && imContext.getContactService() != null)
                {
                    List<IYWDBContact> allFriends = imContext.getContactService().getAllContacts();
                    ArrayList<String> userIds = new ArrayList<String>();

                    String appKey = null;
                    int maxSize = Math.min(allFriends.size(), 100);
                    for (int i = 0; i < maxSize; i++)
                    {
                        IYWDBContact contact = allFriends.get(i);
                        userIds.add(contact.getUserId());
                        if (appKey == null)
                        {
                            appKey = contact.getAppKey();
                        }
                    }
                    //设置(批量)联系人信息，用于在插入Message的时候，获取联系人显示名字
                    if (!TextUtils.isEmpty(appKey))
                        imContext.getContactService().getContactProfileInfos(userIds, appKey);
                }
            }

            @Override
            public void onProgress(int progress)
            {
            }

            @Override
            public void onError(int errorCode, String message)
            {
            }
        });
        XPushManager.addExtraInfo("userid:" + userId + ";nick:" + nick);

        //uc添加推送deviceId
        boolean isEnablePush = FileUtil.isPushEnabled();
        // The device token is bound only when all four hold: account type 2, bit 0 of the network
        // mode config set, push enabled, and a non-empty device id. Either outcome is only logged.
        if (egoAccount.getLoginParam().getAccountType() == 2 && //登录类型必须是淘宝账户体系下登录
            (InetIO.getInstance().getInetModeConfig() & 1) != 0 && //必须使用uc身份信息登录
            isEnablePush && // 必须打开了消息推送设置
            !TextUtils.isEmpty(IMChannel.d)) // 当前推送deviceID不能为空
        {
            CloudHttpClient.getInstance().bindDeviceToken(egoAccount, IMChannel.d, new IWxCallback()
            {
                @Override
                public void onError(int errorCode, String message)
                {
                    Logger.d(TAG, "upload xpush's clientid failed, code:" + errorCode + " info:" + message + " cid:" + IMChannel.d);
                }

                @Override
                public void onProgress(int progress)
                {
                }

                @Override
                public void onSuccess(Object... result)
                {
                    Logger.d(TAG, "upload xpush's clientid success:" + IMChannel.d);
                }
            });
        }
    }

    /**
     * Finds a class by name at runtime and calls its static two-string lookup; the class object is
     * passed as receiver, which a static invoke ignores. If the class or method is absent, the
     * call throws, or no name comes back, the given user id is returned.
     */
    private String resolveShowName(String userId)
    {
        String appKey = imContext.getAppKey();
        String showName = userId;
        try
        {

            Class profileClass = Class.forName("iq");
            if (profileClass != null)
            {
                Method getProfile = profileClass.getMethod("getContactProfileInfo", String.class, String.class);
                if (getProfile != null)
                {
                    IYWContact uc = (IYWContact) getProfile.invoke(profileClass, showName, appKey);
                    if (uc != null && uc.getShowName() != null)
                    {
                        showName = uc.getShowName();
                    }
                }
            }
        } catch (Exception e)
        {
            Logger.w(TAG, e.getMessage());
        }
        Logger.d(TAG, "showName = " + showName);
        return showName;
    }

    /**
     * Keeps the latest version and download link for the getters and forwards both to the account
     * advice bound to this account's short name, if any.
     */
    @Override
    public void onVersionNotify(String version, String url)
    {
        newestVersion = version;
        newestUrl = url;
        IAccountAdvice advice = AdviceBinder.getAccountAdvice(ConversationIdHelper.getShortUserId(egoAccount.getAccountName()));
        if (advice != null)
        {
            advice.setNewestUrl(url);
            advice.setNewestVersion(version);
        }
    }

    /**
     * The server ended the session: the lid leaves the logged-in ids, logout is recorded in
     * preferences, state and init state return to idle, and every listener gets -3 with the
     * server's reason. Waiting login callbacks are not touched.
     */
    @Override
    public void onForceDisconnect(byte type, String info, final String reason)
    {
        Logger.d(TAG, "onForceDisconnect");
        FeatureConfig.getLoginIds().remove(egoAccount.getEncodedId());
        PrefsUtils.putBoolean(IMChannel.c(), "hasLoginOut", true);
        synchronized (loginState)
        {
            loginState.state = 0;
        }
        egoAccount.setInitState(WXType.WXInitState.idle);
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                Iterator<IYWConnectionListener> iterator = connectionListeners.iterator();
                while (iterator.hasNext())
                {
                    final IYWConnectionListener listener = iterator.next();
                    listener.onDisconnect(-3, reason);
                }
            }
        });
    }

    @Override
    public void onOtherPlatformLoginStateChange(int platform, int state, int timeLineStatus)
    {
    }

    @Override
    public void onEServiceStatusUpdate(byte statusCode)
    {
    }

    /**
     * The channel is (re)connecting: state becomes 1, so login() calls meanwhile only join the
     * waiting set, and listeners are told a reconnect is under way.
     */
    @Override
    public void onLogining()
    {
        synchronized (loginState)
        {
            loginState.state = 1;
        }
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                Iterator<IYWConnectionListener> iterator = connectionListeners.iterator();
                while (iterator.hasNext())
                {
                    final IYWConnectionListener listener = iterator.next();
                    listener.onReConnecting();
                }
            }
        });
    }

    /**
     * Automatic reconnect succeeded: state becomes 2, waiting callbacks get success and are
     * cleared, then listeners are told the connection is back. No caches load and no follow-up
     * fetches run here.
     */
    @Override
    public void onReLoginSuccess()
    {
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                synchronized (loginState)
                {
                    loginState.state = 2;
                    synchronized (callbackLock)
                    {
                        for (IWxCallback iWxCallback : callbacks)
                        {
                            iWxCallback.onSuccess();
                        }
                        callbacks.clear();
                    }
                }
                Iterator<IYWConnectionListener> iterator = connectionListeners.iterator();
                while (iterator.hasNext())
                {
                    final IYWConnectionListener listener = iterator.next();
                    listener.onReConnected();
                }
            }
        });
    }

    /**
     * Completes a logout begun by loginOut: its callback, if any, runs once and is dropped, then
     * every listener gets code 0.
     */
    @Override
    public void onLogout()
    {
        Logger.d(TAG, "onLogout");
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (logoutCallback != null)
                {
                    logoutCallback.onSuccess();
                }
                logoutCallback = null;
                Iterator<IYWConnectionListener> iterator = connectionListeners.iterator();
                while (iterator.hasNext())
                {
                    final IYWConnectionListener listener = iterator.next();
                    listener.onDisconnect(0, "正常登出");
                }
            }
        });
    }

    @Override
    public IIMConfig getInternalConfig()
    {
        return internalConfig;
    }

    /**
     * 登录方法口
     * @param callback
     * @param timeout
     */
    @Override
    public synchronized void login(final IWxCallback callback, final long timeout)
    {
        // Synchronized on this, the monitor timeoutTask also takes, so a timeout cannot fire while
        // a path is chosen. State 2 answers success at once without registering; state 1 registers
        // and re-arms the timer; otherwise a new attempt starts.
        Logger.d(TAG, "mLoginState" + loginState.state + " this:" + this);
        if (loginState.state == 2)
        {//已经成功登录
            if (callback != null)
            {
                callback.onSuccess();
            }
            return;
        }

        if (callback != null)
        {
            synchronized (callbackLock)
            {
                callbacks.add(callback);
            }
        }

        if (loginState.state == 1)
        {//正在登录中
            // A caller joining a running attempt restarts the timer from now; with a timeout of 0
            // or less any existing timer is kept.
            if (timeout > 0)
            {
                mainHandler.removeCallbacks(timeoutTask);
                Logger.d(TAG, "postDelayed,timeoutTask" + timeoutTask);
                mainHandler.postDelayed(timeoutTask, timeout);
            }
            return;
        }

        loginState.state = 1;

        // Cleared so the previous attempt's timeout or success cannot affect this one.
        loggedIn = false;
        timedOut = false;

        // Generated once and reused from preferences: a random UUID, lowercased with dashes
        // removed, giving 32 hex characters.
        String uuid = PrefsUtils.getString(IMChannel.c(), "login_uuid");
        if (TextUtils.isEmpty(uuid))
        {
            uuid = UUID.randomUUID().toString().toLowerCase();
            uuid = uuid.replace("-", "");
            PrefsUtils.putString(IMChannel.c(), "login_uuid", uuid);
        }
        LogHelper.d("im@login", "[Login-login]set uuId " + uuid);
        egoAccount.getLoginParam().setUuid(uuid);

        // With a stored login token and a password type other than auth or token, the login
        // switches to openimToken with that token, so the token path below is taken.
        if ((egoAccount.getLoginParam().getPwdType() != WXType.WXPwdType.auth) && (egoAccount.getLoginParam().getPwdType() != WXType.WXPwdType.token) && (!TextUtils.isEmpty(egoAccount
                .getLoginToken())))
        {
            egoAccount.getLoginParam().setPwdType(WXType.WXPwdType.openimToken);
            egoAccount.getLoginParam().setToken(egoAccount.getLoginToken());
        }

        final WXType.WXPwdType loginType = egoAccount.getLoginParam().getPwdType();

        // Token-style logins go through startLogin, moved to the thread pool when called on the
        // main thread because startLogin loads caches. Other types arm the timeout here and
        // connect directly without loading caches first.
        if ((loginType == WXType.WXPwdType.ssoToken) || (loginType == WXType.WXPwdType.token) || (loginType == WXType.WXPwdType.openimToken))
        {
            //通过token登录
            if (ImUtils.isMainThread())
            {
                LogHelper.d("im@login", "[Login-login]loginType = " + loginType + " start tokenLogin");
                WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startLogin(loginType, callback, timeout);
                    }
                });
            } else
            {
                startLogin(loginType, callback, timeout);
            }
        } else
        {
            if (timeout > 0)
            {
                mainHandler.removeCallbacks(timeoutTask);
                mainHandler.postDelayed(timeoutTask, timeout);
            }

            BlacklistService.getInstance().login(egoAccount, loginService, PrefsUtils.getString(IMChannel.c(), "login_success_address"));
        }
    }

    /**
     * Loads caches and marks the account initialised before connecting. Here isTimedOut also
     * removes any earlier timer before loggedIn is reset and a fresh one posted; if a timeout
     * already fired while this was queued, nothing connects.
     */
    private void startLogin(WXType.WXPwdType loginType, IWxCallback callback, long timeout)
    {
        initModules();
        WXType.WXInitState state = egoAccount.getInitState();
        synchronized (state)
        {
            egoAccount.setInitState(WXType.WXInitState.success);
            state.notifyAll();
        }

        if (timeout > 0)
        {
            if (isTimedOut())
            {
                return;
            }
            loggedIn = false;
            mainHandler.postDelayed(timeoutTask, timeout);
        }
        BlacklistService.getInstance().login(egoAccount, loginService, PrefsUtils.getString(IMChannel.c(), "login_success_address"));
    }

    /**
     * 登录超时任务
     */
    private Runnable timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            // If the account already reports success it only marks loggedIn. If nothing claimed
            // the attempt it sets timedOut, logs out, resets init state and reports -2 through
            // onFail, which skips its timeout check for that code.
            synchronized (AccountSession.this)
            {
                if (egoAccount.getLoginState() == WXType.WXLoginState.success)
                {
                    Logger.d(TAG, "登录超时，但是登录成功，所以不应该自动调用logout");
                    loggedIn = true;
                } else if (!loggedIn)
                {
                    timedOut = true;
                    Logger.d(TAG, "登录超时，自动调用logout");
                    BlacklistService.getInstance().logout(egoAccount);
                    egoAccount.setInitState(WXType.WXInitState.idle);
                    onFail(-2);
                }
            }
        }
    };

    /**
     * State goes idle and the pending timeout is cancelled so it cannot report a failure
     * afterwards; the callback waits for onLogout, which this session receives as the login
     * callback registered on loginService in bindAdvices.
     */
    @Override
    public void loginOut(IWxCallback callback)
    {
        logoutCallback = callback;
        Logger.d(TAG, "quit");
        synchronized (loginState)
        {
            loginState.state = 0;
        }
        mainHandler.removeCallbacks(timeoutTask);
        BlacklistService.getInstance().logout(egoAccount);
        egoAccount.setInitState(WXType.WXInitState.idle);
    }

    @Override
    public IConversationManager getConversationManager()
    {
        return this.conversationManager;
    }

    @Override
    public IContactManager getContactManager()
    {
        return this.contactManager;
    }

    @Override
    public ICloudMessageManager getCloudMessageManager()
    {
        return this.cloudMessageManager;
    }

    @Override
    public AccountInfo getWXContext()
    {
        return this.egoAccount;
    }

    @Override
    public String getShowName()
    {
        // Prefers the resolved or assigned display name, falling back to the short form of the
        // encoded id.
        if (!TextUtils.isEmpty(showName))
            return showName;

        return ConversationIdHelper.getShortUserId(this.egoAccount.getEncodedId());
    }

    @Override
    public WXType.WXLoginState getLoginState()
    {
        return this.egoAccount.getLoginState();
    }

    @Override
    public WXType.WXOnlineState getOnLineState()
    {
        return this.egoAccount.getOnlineState();
    }

    @Override
    public void setOnLineState(WXType.WXOnlineState state)
    {
        this.egoAccount.setOnlineState(state);
    }

    @Override
    public String getSid()
    {
        return ConversationIdHelper.getShortUserId(getLid());
    }

    @Override
    public String getLid()
    {
        return this.egoAccount.getEncodedId();
    }

    @Override
    public String getLoginAuthUrl()
    {
        return this.egoAccount.getLoginParam().getAuthUrl();
    }

    @Override
    public WXType.WXInitState getInitState()
    {
        return this.egoAccount.getInitState();
    }

    /**
     * Builds the per-account managers and registers them, plus any callbacks the account advice
     * supplies, on a new ChannelEventDispatcher. Runs once per instance; needs setImContext first
     * and must precede initModules and login, which use the objects created here.
     */
    public void bindAdvices()
    {
        if (!this.advicesBound)
        {
            synchronized (adviceLock)
            {
                if (!this.advicesBound)
                {
                    IAccountAdvice accountAdvice = AdviceBinder.getAccountAdvice(ConversationIdHelper.getShortUserId(this.egoAccount.getAccountName()));
                    Logger.d("xqtest", "account = " + egoAccount.getAccountName() + ", accountAdvice = " + accountAdvice);
                    // The advice, when present, supplies the initial online state and the
                    // PC-online push flag; without it a statistics event is reported and both stay
                    // as they are.
                    if (accountAdvice != null)
                    {
                        accountAdvice.setEgoAccount(egoAccount);
                        this.egoAccount.setOnlineState(accountAdvice.getOnlineState());
                        this.egoAccount.setPushPcOnlineFlag(accountAdvice.notifyMsgWhenPCWWOnline());
                    } else
                    {
                        Logger.d("xqtest", "accountAdvice is null");
                        TBS.Ext.commitEvent(65144, "SERVICE_BIND_CASH", "Account.accountAdvice is = " + egoAccount.getAccountName());
                    }

                    this.internalConfig = new IMConfigPrefs(this.egoAccount);
                    this.contactManager = new ContactManagerImpl(this, IMChannel.c());
                    this.tribeManager = new TribeManager(getWXContext(), IMChannel.c(), this);
                    this.cloudMessageManager = CloudManagerFactory.createSimpleMessageManager(IMChannel.c(), this);
                    this.conversationManager = new ConversationManagerImpl(this, IMChannel.c(), contactManager);
                    this.conversationManager.setContactService(imContext.getContactService());
                    this.msgReadedHandlerMgr = new MsgReadedHandlerMgr(this);

                    loginService = new ChannelEventDispatcher(this.egoAccount, IMChannel.c());
                    loginService.addLoginCallback(this);
                    loginService.addP2PCallback((IP2PMessageCallback)conversationManager);
                    loginService.addTribeCallback((ITribeMessageCallback)conversationManager);
                    loginService.addLoginCallback((ILoginCallback)conversationManager);
                    loginService.addReadedCallback(msgReadedHandlerMgr);
                    loginService.addTribeCallback(tribeManager);
                    loginService.addContactCallback(contactManager);
                    loginService.addContactCallback((IContactCallback)conversationManager);//会话对联系人变化状态的管理
                    // Each advice list is optional: null lists are skipped and each entry is added
                    // to the matching dispatcher channel.
                    if (accountAdvice != null)
                    {
                        if (accountAdvice.getContactCallback() != null)
                        {
                            for (IContactCallback contactCallback : accountAdvice.getContactCallback())
                            {
                                loginService.addContactCallback(contactCallback);
                            }
                        }
                        if (accountAdvice.getMessagereadedCallback() != null)
                        {
                            for (IMessgaeReadedCallback msgReadedCallback : accountAdvice.getMessagereadedCallback())
                            {
                                loginService.addReadedCallback(msgReadedCallback);
                            }
                        }
                        if (accountAdvice.getP2PMessageCallback() != null)
                        {
                            for (IP2PMessageCallback p2pMsgCallback : accountAdvice.getP2PMessageCallback())
                            {
                                loginService.addP2PCallback(p2pMsgCallback);
                            }
                        }
                        if (accountAdvice.getPluginCallback() != null)
                        {
                            for (IPluginCallback pluginCallback : accountAdvice.getPluginCallback())
                            {
                                loginService.addPluginCallback(pluginCallback);
                            }
                        }
                        if (accountAdvice.getPublicMessageCallback() != null)
                        {
                            for (IPublicMessageCallback pluginCallback : accountAdvice.getPublicMessageCallback())
                            {
                                loginService.addPublicCallback(pluginCallback);
                            }
                        }
                        if (accountAdvice.getRoomMessageCallback() != null)
                        {
                            for (IRoomMessageCallback roomMessageCallback : accountAdvice.getRoomMessageCallback())
                            {
                                loginService.addRoomCallback(roomMessageCallback);
                            }
                        }
                        if (accountAdvice.getTradeInfoCallback() != null)
                        {
                            for (ITradeInfoCallback tradeInfoCallback : accountAdvice.getTradeInfoCallback())
                            {
                                loginService.addTradeInfoCallback(tradeInfoCallback);
                            }
                        }
                        if (accountAdvice.getTribeMessageCallback() != null)
                        {
                            for (ITribeMessageCallback tribeCallback : accountAdvice.getTribeMessageCallback())
                            {
                                loginService.addTribeCallback(tribeCallback);
                            }
                        }
                        if (accountAdvice.getLoginCallback() != null)
                        {
                            for (ILoginCallback loginCallback : accountAdvice.getLoginCallback())
                            {
                                loginService.addLoginCallback(loginCallback);
                            }
                        }
                    }
                    // Set last, so the volatile write publishes all managers before another thread
                    // can skip the lock.
                    this.advicesBound = true;
                }
            }
        }
    }

    public void initModules()
    {
                // Contact, tribe and conversation caches load and config syncs once per instance;
                // both login paths call this, and the second caller returns without repeating the
                // work. Requires bindAdvices first.
                if (this.dataLoaded)
                {
                    return;
                }
                synchronized (initLock)
                {
                    if (!this.dataLoaded)
                    {
                        this.contactManager.loadContactsCache();
                        this.tribeManager.loadTribeCache();
                        loadConversations();
                        this.internalConfig.syncConfig(IMChannel.c());
                        this.dataLoaded = true;
                    }
                }
    }

    public void loadConversations()
    {
        // Delegates to the conversation manager's clearMessages for this account's name, during
        // the one-time cache load.
        conversationManager.clearMessages(egoAccount.getAccountName());
    }

    @Override
    public long getServerTime()
    {
        return egoAccount.getServerTime();
    }

    public int getLoginCode()
    {
        return loginCode;
    }

    public void setLoginCode(int loginCode)
    {
        this.loginCode = loginCode;
    }

    public int getFailCode()
    {
        return failCode;
    }

    public void setFailCode(int failCode)
    {
        this.failCode = failCode;
    }

    public long getSettingsTime()
    {
        return settingsTime;
    }

    public void setSettingsTime(long settingsTime)
    {
        this.settingsTime = settingsTime;
    }

    @Override
    public IMsgReadedHandlerItf getMsgReadedHandlerItf()
    {
        // Null instead of the read-state manager when cloud read state is off.
        return msgReadedCloudEnabled ? msgReadedHandlerMgr : null;
    }

    @Override
    public boolean isEnableMsgReadedCloud()
    {
        return msgReadedCloudEnabled;
    }

    @Override
    public boolean IsDataLoaded()
    {
        return dataLoaded;
    }

    @Override
    public String getNewestVersion()
    {
        return newestVersion;
    }

    @Override
    public String getNewestUrl()
    {
        return newestUrl;
    }

    public void addConnectionListener(final IYWConnectionListener listener)
    {
        // Posted rather than added directly, so the set changes only on the main thread; a
        // listener added here misses notifications posted before this call.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                connectionListeners.add(listener);
            }
        });
    }

    public void removeConnectionListener(final IYWConnectionListener listener)
    {
        // Posted like add, so a removed listener can still receive notifications already queued.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                connectionListeners.remove(listener);
            }
        });
    }

    public void setShowName(String showName)
    {
        this.showName = showName;
    }

    public String getAppSource()
    {
        return appSource;
    }

    public void setAppSource(String appSource)
    {
        this.appSource = appSource;
    }

    @Override
    public ITribeManager getTribeManager()
    {
        return this.tribeManager;
    }

    /**
     * 获取appKey
     * @return String
     */
    public String getAccountId()
    {
        // The app key comes from the context when set and non-empty, otherwise from the global
        // AppContext.
        String appKey = "";
        if( imContext != null)
        {
            appKey = imContext.getAppKey();
        }

        if (TextUtils.isEmpty(appKey))
        {
            AppContext.getInstance();
            appKey = AppContext.getAppKey();
        }    
        return appKey;
    }
    
    public void resetLoginState() {
    	// Forces idle so the next login() starts a new attempt instead of answering or waiting;
    	// callbacks and the timer are left alone.
    	loginState.state = 0;
	}

	public boolean isFlagSet() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	private boolean flag;
}
