// Stands in for the IM library's IMChannel (outside code that can't be had): the channel's
// process-wide settings and the network layer it talks through.
package com.alibaba.mobileim.channel;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.InetIOInterface;

public class IMChannel {

    /** Strict mode: bad arguments throw instead of being reported. */
    public static boolean a_3 = false;
    public static boolean DEBUG = false;
    /** The app id the channel runs for (0x41: an app built on the open IM SDK). */
    public static int b = 0x41;
    /** The push client id, once push has one. */
    public static String d;

    private static final String VERSION = "2.0.0";
    private static final WXType.WXEnvType envType = WXType.WXEnvType.online;
    private static InetIOInterface inetIO;

    /** The channel's version. */
    public static String a() {
        return VERSION;
    }

    /** The channel's version, as the user agent carries it. */
    public static String b() {
        return VERSION;
    }

    /** The environment the channel runs in. */
    public static WXType.WXEnvType a(Context context) {
        return envType;
    }

    public static WXType.WXEnvType getEnvType(Context context) {
        return envType;
    }

    public static WXType.WXEnvType e() {
        return envType;
    }

    /** The application context: the running application. */
    public static Context c() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public static Context getAppContext() {
        return c();
    }

    /**
     * The network layer: the host's InetIOImpl over InetIO, looked up by name because it lives in
     * the host's code.
     */
    public static synchronized InetIOInterface d() {
        if (inetIO == null) {
            try {
                inetIO = (InetIOInterface) Class.forName("unnamed.InetIOImpl").newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        return inetIO;
    }

    /** The app id. */
    public static int f() {
        return b;
    }

    public static int getAppId() {
        return b;
    }

    public static String getAppVersion() {
        try {
            PackageInfo info = c().getPackageManager().getPackageInfo(c().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
