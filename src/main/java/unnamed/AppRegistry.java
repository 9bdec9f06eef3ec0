/*
 * Keeps the registry of packages that can host the push service and decides which package's
 * TCMSService to use when an app starts or exits. The registry is a map from package name to
 * ClientRegInfo, stored as JSON under XPUSH_SDK_INFO_V2 through PersistManager. Every read goes
 * through loadMap or loadPublicMap, which parse a fresh map, and every change is written back by
 * saveMap, savePublicMap or saveMapAsync. loadMap prefers pendingJson, so a read made right after
 * an asynchronous save already sees the new data. register also keeps its loaded map in
 * registryCache, which chooseRegInfoWithPublic reads instead of storage when isPublic is true, so
 * register must run first in that case.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.tcms.client.ClientRegInfo;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.utils.AppCheckUtil;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.thread.priority.WxDefaultExecutor;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only one instance is made, when the class loads, and its constructor registers it with
 * DumpCenter so dump can print the stored maps; all registry methods are static and do not need
 * it.
 */
public class AppRegistry implements DumpCenter.IDumpListener
{
    private static AppRegistry instance = new AppRegistry();

    /**
     * 当前已注册的所有App的映射：key-value为packagename-ClientRegInfo
     */
    private static Map<String, ClientRegInfo> registryCache;

    /**
     * Latest map packed by saveMapAsync whose write has not run yet; null when storage is current.
     */
    private static String pendingJson;

    private AppRegistry()
    {
        DumpCenter.addListener(this);
    }

    public static AppRegistry getInstance()
    {
        return instance;
    }

    /**
     * 当前进程注册了Push的情况下，禁用之。
     */
    public static void disable(Context context)
    {
        // Works on a fresh copy from loadMap and saves it synchronously; when the current package
        // has no entry nothing is saved, so disabling before register has no effect.
        Map<String, ClientRegInfo> map = AppRegistry.loadMap(context);
        ClientRegInfo registerInfo = map.get(context.getPackageName());
        if (registerInfo != null)
        {
            registerInfo.disable = true;
            saveMap(context, map);
        }
    }

    /**
     * 注册当前进程到SDKHelperPrefs中
     */
    public static void register(Context context, ClientRegInfo clientRegInfo)
    {
        // The loaded map becomes the shared cache, and entries for packages whose TCMSService no
        // longer exists are dropped before the lookup.
        AppRegistry.registryCache = AppRegistry.loadMap(context);
        AppRegistry.pruneUninstalled(context, AppRegistry.registryCache);

        String appName = context.getPackageName();

        ClientRegInfo regInfo = AppRegistry.registryCache.get(appName);
        if (regInfo != null)
        {
            boolean changed = false;
            // An existing entry is replaced when the new info has a higher priority or a different
            // non-empty appKey; for example, stored priority 5 and new priority 7 replaces it,
            // while an empty new appKey never causes a replacement.
            if (clientRegInfo.clientPriority > regInfo.clientPriority)
            {
                AppRegistry.registryCache.put(appName, clientRegInfo);

                changed = true;
            }
            String oldAppKey = regInfo.appKey;
            String newAppKey = clientRegInfo.appKey;
            if (!TextUtils.isEmpty(newAppKey) && !newAppKey.equals(oldAppKey))
            {
                AppRegistry.registryCache.put(appName, clientRegInfo);

                changed = true;
            }

            // A replaced entry restarts its call count at 1, while an unchanged one counts one
            // more call, e.g. callCount 2 becomes 3; either way the cache is saved asynchronously.
            if (changed)
            {
                // Read again because the put may have swapped in clientRegInfo, whose count and
                // appname still have to be set.
                regInfo = AppRegistry.registryCache.get(appName);
                regInfo.callCount = 1;
                regInfo.appname = appName;
                AppRegistry.saveMapAsync(context, AppRegistry.registryCache);
            } else
            {
                regInfo.callCount++;
                AppRegistry.saveMapAsync(context, AppRegistry.registryCache);
            }
        } else
        {
            // First registration for this package: count 1, and appname is filled from the context
            // because callers may leave it unset.
            clientRegInfo.callCount = 1;
            clientRegInfo.appname = appName;
            AppRegistry.registryCache.put(appName, clientRegInfo);
            // 注册时异步持久化
            AppRegistry.saveMapAsync(context, AppRegistry.registryCache);
        }
    }

    /**
     * 当前进程已经注册了Push的情况下，启用之
     */
    public static void enable(Context context)
    {
        // Mirror of disable: clears the flag only for an existing entry and saves synchronously.
        Map<String, ClientRegInfo> map = AppRegistry.loadMap(context);
        ClientRegInfo registerInfo = map.get(context.getPackageName());
        if (registerInfo != null)
        {
            registerInfo.disable = false;
            saveMap(context, map);
        }
    }

    /**
     * 从SDKHelperPrefs中反注册当前进程
     */
    public static boolean unregister(Context context, String appName)
    {
        Map<String, ClientRegInfo> map = AppRegistry.loadMap(context);
        if (map.containsKey(appName))
        {
            ClientRegInfo clientRegInfo = map.get(appName);
            // An entry is removed only when its count is already below 1; otherwise one call is
            // subtracted. With callCount 1, the first unregister leaves 0 and returns false, and
            // the second removes the entry and returns true, which is what lets unregisterAndStop
            // stop the service.
            if (clientRegInfo.callCount < 1)
            {
                map.remove(appName);
                saveMap(context, map);
                return true;
            } else
            {
                clientRegInfo.callCount--;
                saveMap(context, map);
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Works on the public store only: the entry is removed whatever its call count, and true is
     * returned just when a non-null entry existed.
     */
    public static boolean unregisterPublic(Context context, String appName)
    {
        Map<String, ClientRegInfo> map = AppRegistry.loadPublicMap(context);
        if (map.containsKey(appName))
        {
            ClientRegInfo clientRegInfo = map.get(appName);
            if (clientRegInfo != null)
            {
                map.remove(appName);
                savePublicMap(context, map);
                return true;
            }
        }

        return false;
    }

    /**
     * 获取指定包名的注册信息。
     */
    public static ClientRegInfo getRegInfo(Context context, String packageName)
    {
        // Reads through loadMap, so a change queued by saveMapAsync is already visible; returns
        // null for an unregistered package.
        Map<String, ClientRegInfo> map = AppRegistry.loadMap(context);
        return map.get(packageName);
    }

    /**
     * 获取使用的RegInfo。
     * <p/>
     * 这里redirect到#chooseRegInfoWithPublic(Context, boolean, boolean)。
     */
    public static ClientRegInfo chooseRegInfo(Context context, boolean start)
    {
        return AppRegistry.chooseRegInfoWithPublic(context, start, false);
    }

    /**
     * 选择当前/即将使用的RegInfo。
     * <p/>
     * 这里需要注意参数{@code start}该参数表示启动应用还是退出应用。
     * <p/>
     * 视情况，当前注册信息里面callCount等属性会发生变化。
     */
    public static ClientRegInfo chooseRegInfoWithPublic(Context context, boolean start, boolean isPublic)
    {
        // The current package comes from the application object held by SysUtil, not from the
        // context argument.
        String appName = SysUtil.sApp.getPackageName();
        String usePackageName = "";
        ClientRegInfo clientRegInfo;
        // Domain 3 bypasses the registry: a fresh info with the default priority and the
        // connection's app key is returned, and nothing is started, stopped or saved.
        if (SysUtil.getShareChannelDomain() == 3)
        {
            clientRegInfo = new ClientRegInfo();
            clientRegInfo.appname = appName;
            clientRegInfo.clientPriority = BuildInfo.TCMS_VERSION;
            clientRegInfo.appKey = VConnManager.getInstance().appKey;
            return clientRegInfo;
        }

        // 取缓存的注册信息
        String runningServicePackage;
        boolean hasRunningService;
        Map<String, ClientRegInfo> map;

        // With isPublic, the shared cache filled by register is used and changed in place;
        // otherwise a fresh copy is read from storage.
        if (isPublic)
            map = AppRegistry.registryCache;
        else
            map = AppRegistry.loadMap(context);
        // 清除掉已经卸载了的应用
        AppRegistry.pruneUninstalled(context, map);

        // 得到正在运行的service
        runningServicePackage = findRunningTcmsPackage(context, map);
        // 是否有正在运行的TCMSService服务
        hasRunningService = !TextUtils.isEmpty(runningServicePackage);

        // On exit the returned info is always this package's own, and another service is started
        // only when this package hosts the running one, so that the service can be handed over
        // before it goes.
        if (!start)// 退出选择
        {
            // A package without an entry in map gets a fresh one, which is not registered.
            clientRegInfo = map.get(appName);
            if (clientRegInfo == null)
                clientRegInfo = new ClientRegInfo();
            clientRegInfo.appname = appName;

            if (appName.equals(runningServicePackage))
            {
                // Running processes whose names have a TCMSService component, minus this one, are
                // the candidates that could take over.
                List<String> usingServicePackageList = new ArrayList<String>();
                collectRunningPackages(context, usingServicePackageList);
                //剔除本进程的包名
                if (usingServicePackageList.contains(appName))
                    usingServicePackageList.remove(appName);

                // No other candidate is running, so the registered package with the highest
                // priority and a positive call count is started instead; when none qualifies,
                // nothing is started.
                if (usingServicePackageList.size() == 0)
                {
                    //start other service
                    Set<String> keySet = map.keySet();
                    //剔除本进程的包
                    keySet.remove(appName);

                    ClientRegInfo info = pickHighestPriority(keySet, map);
                    if (info != null && info.callCount > 0)
                        TcmsPrefs.startTcmsServiceWithKey(context, info.appname, null);
                } else if (usingServicePackageList.size() >= 1)
                {
                    //存在多余一个的TCMService
                    //取第一优先级的TcmsService，退出移交给第二优先级
                    ClientRegInfo firstServiceInfo = map.get(usingServicePackageList.get(0));
                    // If either of the first two candidates has a registry entry, the start
                    // command goes to the package of the first candidate in the process list.
                    if (firstServiceInfo != null)
                        firstServiceInfo.appname = usingServicePackageList.get(0);

                    if (firstServiceInfo == null && usingServicePackageList.size() > 1)
                    {
                        firstServiceInfo = map.get(usingServicePackageList.get(1));
                        if (firstServiceInfo != null)
                            firstServiceInfo.appname = usingServicePackageList.get(1);
                    }

                    if (firstServiceInfo != null)
                        firstServiceInfo.appname = usingServicePackageList.get(0);

                    if (firstServiceInfo != null)
                        TcmsPrefs.startTcmsServiceWithKey(context, firstServiceInfo.appname, null);
                } else
                {
                    // this shouldn't not happen
                    ClientRegInfo info = pickHighestPriority(usingServicePackageList, map);
                    if (info != null)
                        TcmsPrefs.startTcmsServiceWithKey(context, info.appname, null);
                }
            }
        } else // 启动选择
        {
            // On start, a running service is kept or replaced by comparing the priority of its
            // entry with this package's.
            if (hasRunningService)
            {
                if (!map.containsKey(runningServicePackage))
                {
                    // 没有获取到注册信息，从安装的列表里面获取返回
                    clientRegInfo = map.get(appName);
                    if (clientRegInfo == null)
                    {
                        // 重新注册
                        clientRegInfo = new ClientRegInfo();
                        clientRegInfo.appname = appName;
                        clientRegInfo.appKey = VConnManager.getInstance().appKey;
                        clientRegInfo.clientPriority = BuildInfo.TCMS_VERSION;
                        //Just for app register,fill default values
                        register(context, clientRegInfo);
                        usePackageName = appName;
                    } else
                    {
                        usePackageName = appName;
                        // 用实际使用的包名替换appname
                        clientRegInfo.appname = appName;
                    }
                } else
                {
                    // When this package is itself the running one, both lookups give the same
                    // object with equal priorities, so the running service is kept.
                    clientRegInfo = map.get(runningServicePackage);
                    ClientRegInfo current = map.get(appName);
                    if (current == null && clientRegInfo == null)
                    {
                        // 老逻辑，增加一个TCMSService 并重新注册
                        clientRegInfo = new ClientRegInfo();
                        clientRegInfo.appname = runningServicePackage;
                        clientRegInfo.clientPriority = BuildInfo.TCMS_VERSION;
                    } else if (current != null && clientRegInfo != null)
                    {
                        // 两个都不是空，按优先级选取
                        if (current.clientPriority > clientRegInfo.clientPriority)
                        {
                            // 如果当前的进程比较高，那么使用当前进程，并且启动当前进程
                            // 关掉之前的
                            stopService(context, runningServicePackage);
                            // Example: this package has priority 8 and the running one 5, so the
                            // running service gets a stop command and this package's info is
                            // returned for the caller to start; at equal priorities the running
                            // one is kept.
                            usePackageName = appName;
                            clientRegInfo = current;
                            clientRegInfo.appname = usePackageName;
                        } else
                        {
                            // 否则保留之前的服务，并且重试之前的服务，并且关掉当前的进程。
                            usePackageName = runningServicePackage;
                            clientRegInfo.appname = usePackageName;
                        }
                    } else
                    {
                        // 两者中只有一个有，则优先使用有的那么。 先关掉。
                        stopService(context, runningServicePackage);
                        // Only one of the two entries exists, so the running service is stopped
                        // and the existing entry's stored appname becomes the package to use.
                        usePackageName = current == null ? clientRegInfo.appname : current.appname;
                        clientRegInfo = current == null ? clientRegInfo : current;
                        clientRegInfo.appname = usePackageName;
                    }
                }
            } else
            {
                // 没有tcmsservice正在运行
                clientRegInfo = map.get(appName);
                // No service is running: an unregistered package is registered with the default
                // priority and no appKey, and its own info is returned for the caller to start.
                if (clientRegInfo == null)
                {
                    clientRegInfo = new ClientRegInfo();
                    clientRegInfo.appname = appName;
                    clientRegInfo.clientPriority = BuildInfo.TCMS_VERSION;
                    register(context, clientRegInfo);
                } else
                {
                    usePackageName = appName;
                    clientRegInfo.appname = usePackageName;
                }
            }
        }

        return clientRegInfo;
    }

    /**
     * 将注册信息写入到SharePreference中
     */
    private static void saveMap(Context context, Map<String, ClientRegInfo> map)
    {
        // This write is synchronous, unlike saveMapAsync, and it uses the same key; it supersedes
        // any asynchronous write still waiting to run.
        ClientRegInfoParser parser = ClientRegInfoParser.getInstance();
        String json = parser.packRegInfoMap(map);
        synchronized (AppRegistry.class)
        {
            // Clearing pendingJson under the class lock makes any queued asynchronous write find a
            // mismatch and skip, so it cannot overwrite this newer data later.
            pendingJson = null;
            PersistManager.getInstance().putString(context, "XPUSH_SDK_INFO_V2", json);
        }
    }

    private static void savePublicMap(Context context, Map<String, ClientRegInfo> map)
    {
        ClientRegInfoParser parser = ClientRegInfoParser.getInstance();
        String json = parser.packRegInfoMap(map);
        // Public counterpart of saveMap using the same key; it does not touch pendingJson, which
        // only tracks the private store.
        PersistManager.getInstance().putPublicString(context, "XPUSH_SDK_INFO_V2", json);
    }

    /**
     * 在本地线程中异步写入注册信息
     */
    private static void saveMapAsync(final Context context, final Map<String, ClientRegInfo> map)
    {
        // The map is packed at call time; the task writes it only if no later save replaced it.
        ClientRegInfoParser parser = ClientRegInfoParser.getInstance();
        final String json = parser.packRegInfoMap(map);
        synchronized (AppRegistry.class)
        {
            pendingJson = json;
        }
        WxDefaultExecutor.getInstance().executeLocal(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (AppRegistry.class)
                {
                    // Compares references, not contents: the task writes only if pendingJson still
                    // holds the very string it packed, and a later save or saveMap replaces or
                    // clears it first.
                    if (json != pendingJson)
                        return;
                    PersistManager.getInstance().putString(context, "XPUSH_SDK_INFO_V2", json);
                    // Cleared only after the write, so loadMap keeps reading the queued JSON until
                    // storage holds it.
                    pendingJson = null;
                }
            }
        });
    }

    /**
     * 从SharePreference得到注册映射表
     */
    public synchronized static Map<String, ClientRegInfo> loadLegacyMap(Context context)
    {
        // Reads the older V1 key; within this class only dump uses it.
        String json = PersistManager.getInstance().getString(context, "XPUSH_SDK_INFO_V1", "");
        return parseMap(json);
    }

    /**
     * 从SharePreference得到注册映射表
     */
    public synchronized static Map<String, ClientRegInfo> loadMap(Context context)
    {
        Map<String, ClientRegInfo> map;
        // Domain 3 never reads storage: each call returns a new one-entry map for the current
        // package, so changes saved from such a map are not read back here.
        if (SysUtil.getShareChannelDomain() == 3)
        {
            map = new HashMap<String, ClientRegInfo>();

            String appName = SysUtil.sApp.getPackageName();
            ClientRegInfo clientRegInfo = new ClientRegInfo();
            clientRegInfo.appname = appName;
            clientRegInfo.clientPriority = BuildInfo.TCMS_VERSION;
            clientRegInfo.appKey = VConnManager.getInstance().appKey;
            map.put(appName, clientRegInfo);

            return map;
        }

        // A pending asynchronous save takes precedence over storage; being static synchronized,
        // the method shares the class lock with the save paths.
        String json = pendingJson != null ? pendingJson : PersistManager.getInstance().getString(context, "XPUSH_SDK_INFO_V2", "");
        map = parseMap(json);
        return map;
    }

    public synchronized static Map<String, ClientRegInfo> loadPublicMap(Context context)
    {
        // Reads the public store and ignores pendingJson.
        String json = PersistManager.getInstance().getPublicString(context, "XPUSH_SDK_INFO_V2", "");
        Map<String, ClientRegInfo> map = parseMap(json);
        return map;
    }

    private static Map<String, ClientRegInfo> parseMap(String json)
    {
        Map<String, ClientRegInfo> map = new HashMap<String, ClientRegInfo>();

        // Empty or "{}" JSON gives an empty map without parsing; a parse exception is logged and a
        // null result is replaced, so callers never get null.
        if (!TextUtils.isEmpty(json) && !json.equals("{}"))
        {
            try
            {
                ClientRegInfoParser parser = ClientRegInfoParser.getInstance();
                map = parser.parseRegInfoMap(json);
            } catch (Exception e)
            {
                PushLog.e("SDKHelper", e);
            }

            if (map == null)
            {
                map = new HashMap<String, ClientRegInfo>();
            }
        }

        return map;
    }

    public static String findPackageByKey(Context context, String appKey)
    {
        String packageName = "";

        if (!TextUtils.isEmpty(appKey))
        {
            // An appKey of "1" resolves to the current package without reading the registry.
            if ("1".equals(appKey))
            {
                packageName = SysUtil.sApp.getPackageName();
            } else
            {
                Map<String, ClientRegInfo> map = loadMap(context);
                if (map != null && !map.isEmpty())
                {
                    for (Map.Entry<String, ClientRegInfo> entry : map.entrySet())
                    {
                        packageName = entry.getKey();
                        ClientRegInfo clientRegInfo = entry.getValue();
                        if (clientRegInfo != null && appKey.equals(clientRegInfo.appKey))
                        {
                            break;
                        }
                        // packageName is reset after each miss, so the result is the first
                        // matching key in HashMap iteration order, or "" when nothing matches or
                        // the key or map is empty.
                        packageName = "";
                    }
                }
            }
        }

        return packageName;
    }

    /**
     * 根据包名得到应用的appkey
     *
     * @param packageName 包名
     * @return appkey
     */
    public static String getAppKey(Context context, String packageName)
    {
        String appKey = null;

        // Returns null for an empty package name or an unregistered package; otherwise the stored
        // appKey, which may itself be null or empty.
        if (!TextUtils.isEmpty(packageName))
        {
            ClientRegInfo appInfo = getRegInfo(context, packageName);
            if (appInfo != null)
            {
                appKey = appInfo.appKey;
            }
        }

        return appKey;
    }

    //---------------------------------------------------------------------------------------------
    //
    //  Helper methods.
    //
    //---------------------------------------------------------------------------------------------
    /**
     * 找出当前运行的已安装的TCMSService的包名
     * <p/>
     * 在Android里面同时启动两个包名相同的进程是不可能的。
     *
     * @param context
     * @param map     已安装的包名的映射
     * @return 如果有正在服务的那么返回正在服务的包名
     */
    private static String findRunningTcmsPackage(Context context, Map<String, ClientRegInfo> map)
    {
        String runningService = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningList != null && runningList.size() > 0)
        {
            for (ActivityManager.RunningServiceInfo serviceInfo : runningList)
            {
                ComponentName componentName = serviceInfo.service;
                // Services are matched by TCMSService's class name, and only packages with a
                // non-null entry in map count; the first one found in the running list wins, else
                // "" is returned.
                if (TCMSService.class.getName().equals(componentName.getClassName()))
                {
                    // 检查是否是已经安装的TCMSService
                    String servicePack = componentName.getPackageName();
                    if (map != null && map.get(servicePack) != null)
                    {
                        runningService = servicePack;

                        break;
                    }
                }
            }
        }

        return runningService;
    }

    private static void stopService(Context context, String servicePack)
    {
        Intent intent = new Intent();
        // Sends the stop command through startService straight to the package's TCMSService,
        // without the MonitorActivity route that TcmsPrefs uses from API 23.
        intent.setComponent(new ComponentName(servicePack, TCMSService.class.getName()));
        intent.putExtra("command", "xpushnative://xpush/serviceStop");
        context.startService(intent);
    }

    /**
     * 删掉无用的包名
     */
    private static void pruneUninstalled(Context context, Map<String, ClientRegInfo> map)
    {
        Set<String> deathSet = new HashSet<String>();
        // Keys are collected first and removed after the loop, because removing from a HashMap
        // while iterating its keySet would throw ConcurrentModificationException.
        Set<String> keySet = map.keySet();
        for (String key : keySet)
        {
            if (!AppCheckUtil.isTCMServiceExists(context, key))
            {
                //过滤掉未安装的
                deathSet.add(key);
            }
        }

        if (!deathSet.isEmpty())
        {
            for (String key : deathSet)
            {
                map.remove(key);
            }

            // Saved only when something was removed; the map passed in is changed in place, which
            // for isPublic is registryCache itself.
            AppRegistry.saveMapAsync(context, map);
        }
    }

    private static void collectRunningPackages(Context context, List<String> list)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Process names are used as package names, and processes whose name has no TCMSService
        // component are skipped.
        List<ActivityManager.RunningAppProcessInfo> runningList = activityManager.getRunningAppProcesses();
        for (int i = 0; i < runningList.size(); i++)
        {
            ActivityManager.RunningAppProcessInfo info = runningList.get(i);
            //过滤掉没有安装TCMSService的包名
            if (AppCheckUtil.isTCMServiceExists(context, info.processName))
            {
                list.add(info.processName);
            }
        }
    }

    /**
     * 找出优先级最高的TCMSService并返回其注册信息
     */
    private static ClientRegInfo pickHighestPriority(Collection<String> servicePackages, Map<String, ClientRegInfo> map)
    {
        ClientRegInfo highestClientRegInfo = null;
        int maxPriority = 0;
        for (String servicePackage : servicePackages)
        {
            ClientRegInfo info = map.get(servicePackage);
            // Only entries with a positive call count and a priority above 0 can win, and ties
            // keep the first one met. E.g. priorities 3 and 5 with counts 1 and 0 return the
            // first; if all counts are 0, null is returned.
            if (info != null && info.callCount > 0)
            {
                if (info.clientPriority > maxPriority)
                {
                    maxPriority = info.clientPriority;
                    highestClientRegInfo = info;
                    // The winner's appname is set to its key so the caller can start that package.
                    highestClientRegInfo.appname = servicePackage;
                    highestClientRegInfo.callCount = info.callCount;
                    highestClientRegInfo = info;
                }
            }
        }

        return highestClientRegInfo;
    }

    //---------------------------------------------------------------------------------------------
    //
    //  Interface implementation.
    //
    //---------------------------------------------------------------------------------------------
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args)
    {
        // Prints only when the first argument is SDKHelper: the channel domain, then every legacy
        // V1 entry and every current V2 entry.
        if (args != null && args.length >= 1 && "SDKHelper".equals(args[0]))
        {
            int shareDomain = SysUtil.getShareChannelDomain();
            writer.println("Channel domain:" + shareDomain);

            writer.println("SDKHelper V1 Info:");
            for (Map.Entry<String, ClientRegInfo> entry : loadLegacyMap(SysUtil.sApp).entrySet())
            {
                writer.println("  " + entry.getKey());
                writer.println("    " + entry.getValue().toString());
            }

            writer.println("SDKHelper V2 Info:");
            for (Map.Entry<String, ClientRegInfo> entry : loadMap(SysUtil.sApp).entrySet())
            {
                writer.println("  " + entry.getKey());
                writer.println("    " + entry.getValue().toString());
            }
        }
    }
}
