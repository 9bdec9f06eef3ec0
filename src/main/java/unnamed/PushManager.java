/*
 * Wraps the native push channel in tcmPush behind one shared instance. The client id, alias, tag,
 * push switch and device registration calls are timed, logged and reported to the event tracker
 * with their result codes. startPush collects device identifiers, registers the device and starts
 * the channel with the returned device id. Channel callbacks pass through pushListener to the
 * single dataListener set by setPushDataListener. When the channel reports status 0,
 * restoreClientId fills clientId from storage or a fresh getClientId call on the worker handler,
 * and dump requests get status lines or an asynchronous log upload.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.tcms.PushDataListener;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.service.ITCMPushListener;
import com.alibaba.tcms.service.TCMPush;
import com.alibaba.tcms.track.EventTrackManager;
import com.alibaba.tcms.track.SdkBaseInfoHelper;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.jnilib.CallJNI;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.PhoneInfo;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Eagerly created singleton; the constructor registers it with DumpCenter so that DumpCenter can
 * call dump().
 */
public final class PushManager implements DumpCenter.IDumpListener {
    private static final String TAG = PushManager.class.getSimpleName();
    private static final PushManager INSTANCE = new PushManager();
    /**
     * Set only by restoreClientId after a stored or freshly fetched id is found; stays null until
     * then, and clearClientId does not reset it.
     */
    public String clientId;

    /**
     * Native push channel used by this class's channel calls, except setDebug, which goes to
     * CallJNI directly.
     */
    private static TCMPush tcmPush = TCMPush.getInstance();
    /**
     * Single receiver of push data and status; while it is null, incoming callbacks are logged and
     * dropped.
     */
    private PushDataListener dataListener;

    private PushManager() {
        DumpCenter.addListener(this);
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Resolves the app key to a package name through AppRegistry, then asks the channel for the
     * client id, which arrives in the StringBuffer the native call fills. Code 0 means success,
     * and only then is the data set on the result. A null env is replaced by an empty map, so the
     * native call is never handed null from here.
     */
    public TCMResult<String> getClientId(String xpushAppKey, Map<Integer, String> env) {
        TCMResult<String> result = new TCMResult<>();
        StringBuffer clientId = new StringBuffer();

        long beginTime = System.currentTimeMillis();
        int res;
        if (env == null) {
            env = new HashMap<>();
        }
        String appName = AppRegistry.findPackageByKey(SysUtil.sApp, xpushAppKey);
        PushLog.d(TAG, "getClientIdV1, appKey:" + xpushAppKey + " appName:" + appName);
        res = tcmPush.getClientIdV1(xpushAppKey, appName, env, clientId);

        long endTime = System.currentTimeMillis();
        Properties properties = new Properties();
        properties.put("appKey", xpushAppKey);
        PushLog.d(TAG, "getClientIdV1 spent time:" + (endTime - beginTime) + "ms"
                + " code:" + res);

        result.setCode(res);
        // Success and failure report under different event names, getClientId and getClientIdV1,
        // and only the failure event carries a stack trace.
        if (res == 0) {
            EventTrackManager.getEventTrack().commitLowEvent("10", null, "getClientId", "" + res, "" + (endTime - beginTime),
                    properties, false);
            PushLog.d(TAG, "getclientIdV1:" + clientId);
            result.setData(clientId.toString());
        } else {
            //error log
            // 创建一个StringWriter对象用于获得stack trace
            StringWriter stackTraceWriter = null;
            // A RuntimeException is built but never thrown, only printed into the writer, so the
            // failure event records the call path that led into this method.
            try {
                stackTraceWriter = new StringWriter();
                // 打印栈踪迹到stackTraceWriter里
                new RuntimeException("getClientIdV1 error").printStackTrace(new PrintWriter(stackTraceWriter));
                // 把stack trace转化为字符串
                String stackTraceString = stackTraceWriter.toString();

                EventTrackManager.getEventTrack().commitLowEvent("10", null, "getClientIdV1", "" + res, "" + (endTime - beginTime),
                        properties, stackTraceString, false);
            } catch (Exception e2) {
                PushLog.e("crashHandler", e2);
            } finally {
                try {
                    stackTraceWriter.close();
                } catch (IOException e) {
                    // ignore exception
                }
            }
        }
        return result;
    }

    /**
     * bindAlias, unbindAlias, setTag, unsetTag and unregClientId share one pattern: time the
     * native call in milliseconds, commit a tracking event with the result code and elapsed time
     * as strings, log, and return the native code unchanged. For example, a call that takes 12 ms
     * and returns 0 commits "0" and "12".
     */
    public int bindAlias(String xpushAppKey, String alias) {
        long beginTime = System.currentTimeMillis();
        int ret = tcmPush.bindAlias(xpushAppKey, alias);
        long endTime = System.currentTimeMillis();
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "bindAlias", "" + ret, "" + (endTime - beginTime),
                null, false);
        PushLog.d(TAG, "bindAlias spent time:" + (endTime - beginTime) + "ms");
        return ret;
    }

    public int unbindAlias(String xpushAppKey, String alias) {
        long beginTime = System.currentTimeMillis();
        int ret = tcmPush.unbindAlias(xpushAppKey, alias);
        long endTime = System.currentTimeMillis();
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "unbindAlias", "" + ret, "" + (endTime - beginTime),
                null, false);
        PushLog.d(TAG, "unbindAlias spent time:" + (endTime - beginTime) + "ms");
        return ret;
    }

    public int setTag(String xpushAppKey, String tag) {
        long beginTime = System.currentTimeMillis();
        int res = tcmPush.setTag(xpushAppKey, tag);
        long endTime = System.currentTimeMillis();
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "setTag", "" + res, "" + (endTime - beginTime),
                null, false);
        PushLog.d(TAG, "setTag spent time:" + (endTime - beginTime) + "ms" + " with code:" + res);
        return res;
    }

    public int unsetTag(String xpushAppKey, String tag) {
        long beginTime = System.currentTimeMillis();
        int res = tcmPush.unsetTag(xpushAppKey, tag);
        long endTime = System.currentTimeMillis();
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "unsetTag", "" + res, "" + (endTime - beginTime),
                null, false);
        PushLog.d(TAG, "unsetTag spent time:" + (endTime - beginTime) + "ms" + " with code:" + res);
        return res;
    }

    public int unregClientId(String xpushAppKey) {
        long beginTime = System.currentTimeMillis();
        int res = tcmPush.unregClientId(xpushAppKey);
        long endTime = System.currentTimeMillis();
        PushLog.d(TAG, "unregClient:" + xpushAppKey + "spent time:" + (endTime - beginTime) + "ms" + " with code:" + res);
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "unregClientId", "" + res, "" + (endTime - beginTime),
                null, false);
        return res;
    }

    /**
     * The boolean reaches the native layer as 1 or 0, and the tracking event is named
     * enableMsgPush or disableMsgPush to match.
     */
    public int enableMsgPush(String appKey, boolean enable) {
        int res;
        int enab = enable ? 1 : 0;
        long beginTime = System.currentTimeMillis();
        res = tcmPush.enableMsgPush(appKey, enab);
        long endTime = System.currentTimeMillis();
        if (enable) {
            EventTrackManager.getEventTrack().commitLowEvent("10", null, "enableMsgPush", "" + res,
                    "" + (endTime - beginTime), null, false);
        } else {
            EventTrackManager.getEventTrack().commitLowEvent("10", null, "disableMsgPush", "" + res,
                    "" + (endTime - beginTime), null, false);
        }
        return res;
    }

    /**
     * Static, so it can be called without going through the instance; the value is passed straight
     * to the JNI layer.
     */
    public static void setDebug(int debug) {
        PushLog.d(TAG, "setDebug, value:" + debug);
        CallJNI.setDebug(debug);
    }

    /**
     * Registers a device description and gets back a device id and a ticket through two
     * StringBuffers. On code 0 they become first and second of the StringPair, and the device id
     * is also stored in SdkBaseInfoHelper; on any other code only the code is set.
     */
    public TCMResult<StringPair> register(Map<String, String> devInfo) {
        TCMResult<StringPair> result = new TCMResult<>();

        StringBuffer deviceId = new StringBuffer();
        StringBuffer ticket = new StringBuffer();

        long beginTime = System.currentTimeMillis();
        int res = tcmPush.register(devInfo, "14544871", deviceId, ticket);
        long endTime = System.currentTimeMillis();
        PushLog.d(TAG, "register device with code:" + res + "spent time:" + (endTime - beginTime) + "ms");
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "getDeviceId", "" + res, "" + (endTime - beginTime),
                null, false);

        result.setCode(res);
        if (res == 0) {
            PushLog.d(TAG, "deviceId:" + deviceId);
            StringPair data = new StringPair();
            data.first = deviceId.toString();
            data.second = ticket.toString();
            SdkBaseInfoHelper.getInstance().setDeviceId(deviceId.toString());
            result.setData(data);
        }

        return result;
    }

    /**
     * 注册设备
     *
     * @param ctx 上下文
     */
    public TCMResult<StringPair> registerDevice(Context ctx) {

        PhoneInfo phoneInfo = new PhoneInfo();

        String imei = PhoneInfo.getOriginalImei(ctx);
        String imsi = PhoneInfo.getOriginalImsi(ctx);
        String mac = PhoneInfo.getLocalMacAddress(ctx);
        String androidid = PhoneInfo.getAndroidId(ctx);
        String model = PhoneInfo.getPhoneModel();
        String brand = PhoneInfo.getBrand();
        String cpuid = PhoneInfo.getCPUInfo();
        String sn = PhoneInfo.getSerialNum();

        int osver = PhoneInfo.getOsVersion();
        // imei, imsi and sn fall back to an empty string when null, while androidid, model, brand
        // and cpuid go in as returned. mac and signature are added only when non-empty, and osver
        // is written as a decimal string, so an OS version of 28 becomes "28".
        Map<String, String> devInfo = new HashMap<>();
        devInfo.put("imei", imei == null ? "" : imei);
        devInfo.put("imsi", imsi == null ? "" : imsi);
        devInfo.put("sn", sn == null ? "" : sn);
        devInfo.put("androidid", androidid);
        devInfo.put("model", model);
        devInfo.put("brand", brand);
        devInfo.put("cpuid", cpuid);
        devInfo.put("os", "android");
        devInfo.put("osver", "" + osver);
        if (!TextUtils.isEmpty(mac)) {
            devInfo.put("mac", mac);
        }

        if (!TextUtils.isEmpty(SysUtil.sSignature)) {
            devInfo.put("signature", SysUtil.sSignature);
        }

        TCMResult<StringPair> result = register(devInfo);
        if (result.isSuccess()) {
            StringPair data = result.getData();
        }
        return result;
    }

    public int getTcmsStatus() {
        return tcmPush.getTcmsStatus();
    }

    /**
     * Forwards the data with the package name to dataListener and does nothing while no listener
     * is set; the channel callback path uses the other overload, which passes the client id
     * instead.
     */
    public void dispatchPushData(long id, String data, String wakeMode, String packageName, boolean wakeUp) {
        if (dataListener != null) {
            dataListener.onPushData(id, data, wakeMode, packageName, wakeUp);
        }
    }

    /**
     * Also installs pushListener on the native channel, so channel callbacks reach dataListener
     * only after this has been called. Passing null leaves pushListener installed, but every
     * callback is then dropped.
     */
    public void setPushDataListener(PushDataListener dataListener) {
        this.dataListener = dataListener;

        tcmPush.setListener(pushListener);
    }

    /**
     * Channel addresses come from the environment for this context. The device is registered
     * first, and the channel starts with the returned device id, or with an empty id if
     * registration fails. Both native calls run on the calling thread and block it.
     */
    public void startPush(Context context) {
        String checkPackage = context.getPackageName();
        long begin = System.currentTimeMillis();
        String ips = EnvManager.getInstance().getEnv(context).getIpList(context);
        String defaultIp = EnvManager.getInstance().getEnv(context).getDefaultIp();
        String url = EnvManager.getInstance().getEnv(context).getAllotUrl();

        String deviceId = "";
        TCMResult<StringPair> deviceRet = registerDevice(context);
        if (deviceRet.isSuccess()) {
            deviceId = deviceRet.getData().first;
        }
        tcmPush.start(url, ips, defaultIp, deviceId, "14544871", SysUtil.getPrivateChannelNo());
        long end = System.currentTimeMillis();

        PushLog.d(TAG, "start push:" + checkPackage + " spent time:" + (end - begin) + "ms with ips:" + ips);
    }

    public void stopPush() {
        tcmPush.stop();
    }

    public void cleanup(Context context) {

    }

    public void reset() {

    }

    public void setHeartbeatInterval(String appKey, int intervalMs) {
        tcmPush.setHeartbeatInterval(appKey, intervalMs, true);
    }

    /**
     * Same as report with level 1.
     */
    public int reportDefault(String appKey, String data) {
        return report(appKey, 1, data);
    }

    public int report(String appKey, int level, String data) {
        return tcmPush.report(appKey, level, data);
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Reads the stored client id first. Only when none is stored does it ask the channel for app
     * key "1", and the id is persisted and kept in clientId only on success. A failed fetch leaves
     * clientId unchanged, so the next call tries again.
     */
    public void restoreClientId(Context context) {
        String localClientId = PersistManager.getInstance().getString(context, "push_tcms_client_id_key", "");
        if (!TextUtils.isEmpty(localClientId)) {
            clientId = localClientId;
            PushLog.i(TAG, "default client id is:" + localClientId + " appkey:" + 1);
        } else {
            TCMResult<String> res = getClientId("1", null);
            if (res.isSuccess()) {
                PersistManager.getInstance().putString(context, "push_tcms_client_id_key", res.getData());
                clientId = res.getData();
                PushLog.i(TAG, "default client id is:" + clientId + "appkey:" + 1);
            }
        }
    }

    /**
     * Empties the stored id so that the next restoreClientId fetches a new one; the in-memory
     * clientId keeps its value.
     */
    public void clearClientId(Context context) {
        PersistManager.getInstance().putString(context, "push_tcms_client_id_key", "");
    }

    /**
     * With at least three args and args[1] equal to uploadLog, the dump and log are written to a
     * timestamped file and then uploaded under uploadLog_ plus args[2], both on a pool thread so
     * the dump returns at once. For args {"x", "uploadLog", "abc"}, the upload name is
     * uploadLog_abc. Any other args print status lines.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if (args.length >= 3 && "uploadLog".equals(args[1])) {
            final String fileName = args[2];
            writer.println("uploadLog, fileName is uploadLog_" + fileName);
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    String format = "yyyyMMdd_HHmmss";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                    String fileId = sdf.format(new Date());
                    LogUpload.writeFileOfDumpAndLog(SysUtil.getLogPath() + "log_" + fileId + ".txt");
                    LogUpload.uploadLogFile("uploadLog_" + fileName);
                }
            });

        } else {
            writer.println("TCMPush:");
            writer.println(" version:1.9.7");
            writer.println(" tcms version:14544871");
            writer.println(" commit:b63dca7bae6d0b638d49bae5a4d63887a56adc86");
            writer.println(" branch:release-a-bugfix-1.9.7");
            // Each status dump calls registerDevice again, which runs a native registration and
            // commits a tracking event; Did is printed blank when the result has no data.
            TCMResult<StringPair> deviceRet = registerDevice(SysUtil.sApp);
            writer.println(" Did:" + (deviceRet.getData() != null ? deviceRet.getData().first : ""));
            writer.println(" XpushCid:" + clientId);
            writer.println(" Channel status:" + getTcmsStatus());
            writer.println(" channel:" + SysUtil.getPrivateChannelNo());
        }
    }

    /**
     * Bridge from the native channel to dataListener: each callback logs first, then forwards only
     * when a listener is set.
     */
    private ITCMPushListener pushListener = new ITCMPushListener() {
        @Override
        public void onPushData(long id, String clientID, String data, String wakeMode, boolean wakeUp) {
            PushLog.d(TAG, "onPushData----msgId:" + id + " appkey:" + clientID + " isOnline:" + wakeUp + " data:" + data);
            if (null != dataListener) {
                dataListener.onPushData(id, clientID, data, wakeMode, wakeUp);
            }
        }

        @Override
        public void onStatus(int channel, String desc) {
            PushLog.d(TAG, "TCMPushIO.onStatus, status:" + channel +
                    " data:" + desc);
            if (null != dataListener) {
                dataListener.onStatus(channel, desc);
            }
        }

        @Override
        public void onXpushStatus(int xpushStatus, String desc) {
            PushLog.d(TAG, "TCMPushIO.onXpushStatus, status:" + xpushStatus +
                    " data:" + desc);
            if (null != dataListener) {
                dataListener.onXpushStatus(xpushStatus, desc);
            }
            // Status 0 triggers client id restoration, posted to the WxThreadHandler handler so
            // that storage access and the native getClientId call run off the callback thread. It
            // runs after the listener has been told, and nothing is restored when that handler is
            // null.
            if (xpushStatus == 0 /*连接成功*/) {
                Handler h = WxThreadHandler.getInstance().getHandler();
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreClientId(SysUtil.sApp);
                        }
                    });
                }
            }
        }
    };
}
