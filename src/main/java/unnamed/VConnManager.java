/*
 * Client front for the TCMS service. init records the app key and listens for TCMS state change
 * broadcasts. Only in the app's main process does it also start the service and register
 * connection and install listeners. Commands reach TCMSService as intents carrying an xpushnative
 * action plus query string, either without waiting (startCommand) or through CommandWaiter, which
 * blocks the caller for up to 20 seconds for the reply. The channel number obtained this way is
 * cached in channelNo, and broadcasts carry heartbeats and network status.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.TCMSStateChangeBroadcastReceiver;
import com.alibaba.tcms.client.LocalReceiver;
import com.alibaba.tcms.client.ResultMessage;
import com.alibaba.tcms.client.ServiceReceiver;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.track.EventTrackManager;
import com.alibaba.tcms.utils.ProcessUtil;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.tcms.vconn.AppInstallListener;
import com.alibaba.tcms.vconn.ChannelConnectionListener;
import com.alibaba.tcms.vconn.IVConnManager;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Lazily created singleton; the constructor registers it with DumpCenter so that it can print
 * status lines on dump.
 */
public class VConnManager implements IVConnManager, DumpCenter.IDumpListener {
    /**
     * Action and extra key of the broadcast sent by sendTcmsStatus; both are public, non-final
     * statics.
     */
    public static String networkStatusAction = "com.alibaba.mobileim.TCMSNETWORKACTION";
    public static String networkStatusKey = "tcms_netstatus";
    /**
     * Assigned on each init call and not cleared elsewhere in this class.
     */
    public static String appKey;
    private static VConnManager INSTANCE;
    /**
     * 缓存的专有推送渠道号
     */
    private String channelNo;
    private TCMSStateChangeBroadcastReceiver stateReceiver;
    /**
     * Handed to every ServiceReceiver built for a command reply.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private VConnManager() {
        DumpCenter.addListener(this);
    }


    public static synchronized VConnManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VConnManager();
        }
        return INSTANCE;
    }

    /**
     * The state receiver is registered on every call in every process, so each call adds another
     * receiver object. The rest runs only when the current process name equals the main process
     * name: event tracking init, saving the app key, starting the service with the connection
     * listener's class name (null when there is no listener), and registering listeners.
     */
    @Override
    public void init(Context ctx, String vconnAppKey, final ChannelConnectionListener connListener, final AppInstallListener appListener) {
        appKey = vconnAppKey;

        stateReceiver = new TCMSStateChangeBroadcastReceiver();
        SysUtil.sApp.registerReceiver(stateReceiver, new IntentFilter("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER"));

        String currProcessName = ProcessUtil.getCurProcessName(ctx);
        String mainProcessName = ProcessUtil.getMainProcessName(ctx);
        Log.i("VConnManager", "curProcessName:" + currProcessName + "---main Process:" + mainProcessName);
        if (!TextUtils.isEmpty(currProcessName) && currProcessName.equals(mainProcessName)) {
            EventTrackManager.init(ctx);

            // save the app key
            TcmsPrefs.registerKey(SysUtil.sApp, vconnAppKey);

            String info = connListener == null ? null : connListener.getClass().getName();
            // save the details info
            TcmsPrefs.startTcmsIfAbsentOf(ctx, info, true);
            PushLog.i("VConnManager", "start service---");

            if (connListener != null) {
                AppInstallListeners.getInstance().registerConnectionListener(connListener);
            }
            // The app listener is wrapped so that it hears only about packages AppRegistry has
            // info for. On replace, the key is saved again and the service is started if absent.
            // On removal, the package is unregistered and the service is started if absent. The
            // caller's listener runs after these steps.
            if (appListener != null) {
                final String listenerClassName = info;
                final String appKey = vconnAppKey;
                //初始化监听器
                AppInstallListeners.getInstance().registerInstallListener(new AppInstallListener() {
                    @Override
                    public void replaceApp(Context ctx, String packageName) {
                        if (AppRegistry.getRegInfo(ctx, packageName) != null) {
                            //只取有接入服务的应用,保存到缓存中
                            TcmsPrefs.registerKey(ctx, appKey);
                            TcmsPrefs.startTcmsIfAbsent(ctx, listenerClassName);
                            if (appListener != null) {
                                appListener.replaceApp(ctx, packageName);
                            }
                        }

                    }

                    @Override
                    public void removeApp(Context ctx, String packageName) {
                        if (AppRegistry.getRegInfo(ctx, packageName) != null) {
                            AppRegistry.unregister(ctx, packageName);
                            TcmsPrefs.startTcmsIfAbsent(ctx, listenerClassName);
                            if (appListener != null) {
                                appListener.removeApp(ctx, packageName);
                            }
                        }
                    }
                });
            }
        } else {
            PushLog.d("VConnManager", currProcessName + " is not main process, don't init tcms.");
        }
    }

    public void stop() {
        TcmsPrefs.stopTcms(SysUtil.sApp);
    }

    public void start2() {
        // Asks TcmsPrefs to start the service with an empty listener class name.
        TcmsPrefs.startTcmsIfAbsent(SysUtil.sApp, "");
    }

    /**
     * 获取当前的连接状态
     */
    public void getConnectStatus() {
        startCommand("", "xpushnative://xpush/getConnectStatus");
    }

    /**
     * 获取专有推送的渠道号，支持外部调用
     *
     * @return 渠道号
     */
    synchronized public String fetchChannelNo() {
        return queryChannelNo(true);
    }

    synchronized public String getCachedChannelNo() {
        return queryChannelNo(false);
    }

    /**
     * Both public variants end up here under the instance lock, so concurrent callers queue, and
     * each may wait up to 20 seconds in sendCommand. With fetch false, a non-null cached channelNo
     * is returned without sending a command. Otherwise the service is asked, and no reply, empty
     * data, a null parse result or a non-zero code each yield "" without touching the cache.
     */
    synchronized public String queryChannelNo(boolean fetch) {

        // The call blocks in sendCommand, so it throws IllegalStateException on the main thread
        // instead of running there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("VConnManager must be invoked not in the main thread.");
        }

        String result;
        if (fetch || channelNo == null) {
            TCMResult<String> tcmResult = new TCMResult<>();
            ResultMessage resultMessage = sendCommand("", "xpushnative://xpush/getChannelNo");
            if (resultMessage == null) {
                result = "";
            } else {
                String data = resultMessage.getResult();
                if (TextUtils.isEmpty(data)) {
                    result = "";
                } else {
                    // convertData casts the parsed data to String and keeps null as null.
                    ResultParser resultParser = new ResultParser() {
                        @Override
                        protected Object convertData(Object data) {
                            return asString(data);
                        }

                        protected String asString(Object data) {
                            if (data != null) {
                                return (String) data;
                            } else {
                                return null;
                            }
                        }
                    };
                    tcmResult = resultParser.parse(data);
                    if (tcmResult != null && tcmResult.getCode() == 0) {
                        result = tcmResult.getData();
                        PushLog.i("VConnManager", "getPrivateChannelNo:" + result);
                        // Only a code-0 reply updates the cache. If its data is null, both the
                        // cache and the returned value are null, so the next cached read sends the
                        // command again.
                        channelNo = result;
                    } else {
                        result = "";
                    }
                }
            }
        } else {
            result = channelNo;
        }
        return result;
    }

    /**
     * Blocks until the service answers or 20 seconds pass, and throws when called on the main
     * thread.
     */
    synchronized public void requestDump(String params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("VConnManager must be invoked not in the main thread.");
        }
        ResultMessage resultMessage = sendCommand(params, "xpushnative://xpush/dump");
    }

    /**
     * 清除空闲连接的告警
     */
    public void clearWearyCheck() {
        startCommand("", "xpushnative://xpush/clearWearyCheck");
    }

    /**
     * Each call uses a fresh CommandWaiter, so waits for different commands share neither lock nor
     * result.
     */
    public ResultMessage sendCommand(final String params, final String action) {
        CommandWaiter waiter = new CommandWaiter();
        return waiter.execute(params, action);
    }

    /**
     * Sends the command as the action, a question mark and the params, so empty params leave a
     * trailing question mark. A ServiceReceiver wraps the LocalReceiver so that the service can
     * reply, and the target is TCMSService in the package named by the registered client info.
     */
    private void startCommandService(final String params, final String action, final LocalReceiver result) {
        ServiceReceiver receiver = new ServiceReceiver(handler);
        receiver.a(result);
        Intent intent = new Intent();
        intent.putExtra("receiver", receiver);
        intent.putExtra("command", action + "?" + params);

        String appPackName = TcmsPrefs.getClientRegInfo(SysUtil.sApp, true).appname;
        intent.setComponent(new ComponentName(appPackName, TCMSService.class.getName()));
        SysUtil.sApp.startService(intent);
    }

    /**
     * Variant that does not wait: no receiver is attached, and the target package comes from
     * getClientRegInfoWithPublic rather than getClientRegInfo.
     */
    private void startCommand(String params, final String action) {
        Intent intent = new Intent();
        intent.putExtra("command", action + "?" + params);
        String appPackName = TcmsPrefs.getClientRegInfoWithPublic(SysUtil.sApp, true, true).appname;
        intent.setComponent(new ComponentName(appPackName, TCMSService.class.getName()));
        SysUtil.sApp.startService(intent);
    }


    /**
     * The channel line prints null until a channel number query has cached a value.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("VConnManager:");
        writer.println("  version:1.9.7");
        writer.println("  tcms version:14544871");
        writer.println("  commit:b63dca7bae6d0b638d49bae5a4d63887a56adc86");
        writer.println("  branch:release-a-bugfix-1.9.7");
        writer.println("  channel:" + channelNo);
    }

    /**
     * Broadcasts the heartbeat action with no extras, and returns without sending when the
     * application context is not yet set.
     */
    public void sendHeartbeat() {
        Intent intent = new Intent("com.alibaba.tcms.TCMSHEARTBEATACTION");
        if (SysUtil.sApp == null) {
            PushLog.d("VConnManager", "sendHeartbeat, ctx == null, return.");
            return;
        }
        SysUtil.sApp.sendBroadcast(intent);
        PushLog.d("VConnManager", "sendHeartbeat ok.");
    }

    /**
     * Like sendHeartbeat, but with the network status action and the status int stored under
     * networkStatusKey.
     */
    public void sendTcmsStatus(int status) {
        Intent intent = new Intent(networkStatusAction);
        intent.putExtra(networkStatusKey, status);
        if (SysUtil.sApp == null) {
            PushLog.d("VConnManager", "sendTcmsStatus, ctx == null, return.");
            return;
        }
        SysUtil.sApp.sendBroadcast(intent);
        PushLog.d("VConnManager", "sendTcmsStatus ok. stauts:" + status);
    }

    /**
     * Turns the asynchronous service reply for one command into a blocking call.
     */
    class CommandWaiter {
        /**
         * Zero-length array used only as a monitor.
         */
        private byte[] lock = new byte[0];
        private ResultMessage result = null;

        /**
         * The lock is held while the worker thread starts and is released only inside wait. Since
         * the reply callback needs the lock to notify, it cannot notify before the caller is
         * waiting, and the signal is not lost. After up to 20 seconds the caller returns result,
         * which is null when no reply arrived; an interrupt also returns null.
         */
        public ResultMessage execute(final String params, final String action) {

            synchronized (lock) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startCommandService(params, action, new LocalReceiver() {
                            @Override
                            public void onReceiveResult(int resultCode, Bundle resultData) {
                                ResultMessage message;
                                if (resultData == null) {
                                    message = new ResultMessage(resultCode, null);
                                    result = message;
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                } else {
                                    String data = resultData.getString("data");
                                    message = new ResultMessage(resultCode, data);
                                    result = message;
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }

                            }
                        });
                    }
                }).start();

                try {
                    lock.wait(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return result;

        }
    }
}
