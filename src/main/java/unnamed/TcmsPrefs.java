/*
 * Static entry points that start and stop the push service for the calling app, choosing the
 * target package through AppRegistry's selection logic. Starts go through startTcmsService, which
 * sends the serviceStart command to the chosen package's TCMSService, or from API 23 to its
 * MonitorActivity; stops mirror this with serviceStop. The registration helpers wrap
 * AppRegistry.register and unregister, and unregisterAndStop stops the service only when the
 * registry entry is actually removed.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.tcms.client.ClientRegInfo;
import com.alibaba.tcms.service.MonitorActivity;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.util.SysUtil;

public class TcmsPrefs
{
    /**
     * 取得使用的操作TcmsService的注册信息
     *
     */
    public static ClientRegInfo getClientRegInfo(Context context, boolean start)
    {
        // With start true the choice may stop a lower-priority running service and register this
        // package; with false it may start another package's service so that it can take over.
        return AppRegistry.chooseRegInfo(context, start);
    }

    public static ClientRegInfo getClientRegInfoWithPublic(Context context, boolean start, boolean isPublic)
    {
        return AppRegistry.chooseRegInfoWithPublic(context, start, isPublic);
    }

    /**
     * 根据apikey注册当前主包名为优先的信息
     *
     * @param context 当前进程上下文
     * @param appKey  App的AppKey
     */
    public static void registerKey(Context context, String appKey)
    {
        // Registers with the default priority, the TCMS version. register fills appname and the call count.
        ClientRegInfo clientRegInfo = new ClientRegInfo();
        clientRegInfo.clientPriority = BuildInfo.TCMS_VERSION;
        clientRegInfo.appKey = appKey;

        AppRegistry.register(context, clientRegInfo);
    }

    //---------------------------------------------------------------------------------------------
    //
    //  Start TCMSService API.
    //
    //---------------------------------------------------------------------------------------------
    /**
     * 如果TCMSService不存在则启动TCMSService
     */
    public static void startTcmsIfAbsent(Context context, String channelKey)
    {
        // Choosing with start true can itself stop a running lower-priority service, so the
        // following check looks at the chosen package, not at whatever was running before.
        ClientRegInfo clientRegInfo = TcmsPrefs.getClientRegInfo(context, true);
        PushLog.i("ServiceChooseHelper", "ClientRegInfo, " + clientRegInfo.appKey + " " + clientRegInfo.appname);
        // The start is sent with withLogin 0, and only when SysUtil finds no service for that
        // package.
        if (SysUtil.isTcmsServiceExist(clientRegInfo.appname))
        {
            //已经存在则不做任何操作
            PushLog.i("ServiceChooseHelper", "TcmsService already exist");
        } else
        {
            //没有则运行
            startTcmsService(context, clientRegInfo.appname, 0, channelKey);
        }
    }

    /**
     * 如果TCMSService不存在则由当前进程启动TCMSService
     */
    public static void startTcmsIfAbsentOf(Context context, String channelKey, boolean isPublic)
    {
        // Same as startTcmsIfAbsent, but isPublic makes the choice use AppRegistry's in-memory
        // cache, which register must already have filled.
        ClientRegInfo clientRegInfo = TcmsPrefs.getClientRegInfoWithPublic(context, true, isPublic);
        PushLog.i("ServiceChooseHelper", "ClientRegInfo, " + clientRegInfo.appKey + " " + clientRegInfo.appname);
        if (SysUtil.isTcmsServiceExist(clientRegInfo.appname))
        {
            //已经存在则不做任何操作
            PushLog.i("ServiceChooseHelper", "TcmsService already exist");
        } else
        {
            //没有则运行
            startTcmsService(context, clientRegInfo.appname, 0, channelKey);
        }
    }

    /**
     * 当前进程已经注册可以使用TCMS Service的情况下，如果没有Service正在运行，则启动自己的TCMS Service
     */
    public static void startTcmsWithLogin(Context context, String channelKey)
    {
        ClientRegInfo info = getClientRegInfo(context, true);
        // Unlike startTcmsIfAbsent, this sends the start with withLogin 1 even when the chosen
        // package's service is already running.
        startTcmsService(context, info.appname, 1, channelKey);
    }

    private static void startTcmsService(Context context, String servicePacket, int code, String channelKey)
    {
        // A null context, package or channel key skips the start silently; an empty channel key
        // still starts, just without the push_channel_key extra.
        if (context != null
                && servicePacket != null
                && channelKey != null)
        {
            Intent intent = new Intent();
            intent.putExtra("command", "xpushnative://xpush/serviceStart");
            intent.putExtra("withLogin", code);
            // appName carries the caller's package, which can differ from servicePacket, the host
            // being started.
            intent.putExtra("appName", context.getPackageName());
            if (!TextUtils.isEmpty(channelKey))
            {
                intent.putExtra("push_channel_key", channelKey);
            }

            Class clsName = TCMSService.class;
            // From API 23 the command goes to the host's MonitorActivity, and
            // FLAG_ACTIVITY_NEW_TASK is set because the context may not be an activity.
            if (Build.VERSION.SDK_INT >= 23)
            {
                //Android 6.0及以上通过MonitorActivity启动
                clsName = MonitorActivity.class;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PushLog.i("ServiceChooseHelper", "startService, " + "xpushnative://xpush/serviceStart " + "code:" + code + " conetxt.getPackageAppName:" + context.getPackageName() + " appname:" + servicePacket + " tcmsservicename:" + clsName.getName());
            intent.setComponent(new ComponentName(servicePacket, clsName.getName()));
            try
            {
                if (Build.VERSION.SDK_INT >= 23)
                {
                    context.startActivity(intent);
                } else
                {
                    context.startService(intent);
                }

            } catch (SecurityException e)
            {
                // Only SecurityException is caught and logged; other exceptions from the start
                // call reach the caller.
                PushLog.e("ServiceChooseHelper", "startService err=" + e.getMessage() + " clsName=" + clsName.getName());
            }
        }
    }

    /**
     * 启动指定包名的TCMS Service
     *
     * @param context     当前应用上下文
     * @param packageName 包名的build.gradle里面配置的packagename
     */
    public static void startTcmsServiceWithKey(Context context, String packageName, String channelKey)
    {
        // Starts with withLogin 0; a null channelKey makes startTcmsService return without sending
        // anything.
        startTcmsService(context, packageName, 0, channelKey);
    }

    //---------------------------------------------------------------------------------------------
    //
    //  Stop TCMSService API.
    //
    //---------------------------------------------------------------------------------------------
    /**
     * 调用TCMSService的stop接口停止整个进程
     */
    public static void stopTcms(Context context)
    {
        // Choosing with start false may first start another registered package's service to take
        // over; the stop then goes to the returned info, whose appname is this package.
        ClientRegInfo info = TcmsPrefs.getClientRegInfo(context, false);
        String servicePacket = info.appname;

        Log.d("ServiceChooseHelper", "stopService:" + info.appname);

        stopTcmsService(context, servicePacket);
    }

    public static void stopTcmsService(Context context,  String servicePacket)
    {
        Intent intent = new Intent();
        intent.putExtra("command", "xpushnative://xpush/serviceStop");

        //Android 6.0及以上通过MonitorActivity停止
        if(Build.VERSION.SDK_INT >= 23)
        {
            // From API 23 the stop goes through MonitorActivity as a new-task activity, as starts
            // do; here no exception is caught, so failures reach the caller.
            intent.setComponent(new ComponentName(servicePacket, MonitorActivity.class.getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else
        {
            intent.setComponent(new ComponentName(servicePacket, TCMSService.class.getName()));
            context.startService(intent);
        }
    }

    /**
     * 反注册当前进程并且停止TcmsService
     */
    public static void unregisterAndStop(Context context)
    {
        // Stops only when unregister removed the entry, meaning its call count was already below
        // 1; a decrement alone leaves the service running.
        boolean removed = AppRegistry.unregister(context, context.getPackageName());
        if (removed)
        {
            TcmsPrefs.stopTcms(context);
        }
    }
}
