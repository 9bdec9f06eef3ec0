/*
 * Sets up the process-wide state that the rest of the app reads through static fields: the
 * application context, the server base address, display metrics, one reusable toast and a device
 * id that survives restarts. onCreate runs before any activity, so screens can read these fields
 * once the process is up. It then prepares the IM client in this order: it sets the target key,
 * starts the HTTP and blacklist services for the IMChannel environment and app id, and binds the
 * app's advice classes to the conversation, chat and notification pointcuts.
 */
package com.dorvavan.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.dorvavan.common.module.im.MConversationListCustomAdvice;
import com.dorvavan.common.module.im.MCustomChattingOperationAdvice;
import com.dorvavan.common.module.im.MCustomChattingTitleAdvice;
import com.dorvavan.market.R;
import com.dorvavan.market.im.MConversationListOperationCustomAdvice;
import com.dorvavan.market.im.MNotificationCustomAdvice;

import java.util.UUID;

import unnamed.AppKeyUtil;
import unnamed.BlacklistService;
import unnamed.CloudHttpClient;
import unnamed.ConversationIdHelper;

/**
 * The application: holds the app-wide context, server address, platform, screen metrics and the
 * one shared toast.
 */
public class DorvavanApp extends Application {

    /**
     * Holds the application context rather than an activity, so keeping it in a static field holds
     * no screen alive.
     */
    public static Context APP_CONTEXT;

    /**
     * Base address of the server API, ending in "uehapi/"; read from the host_address setting.
     */
    public static String HOST_ADDRESS;

    /**
     * Sent as userType; 0 is the patient build, this doctor build is 1.
     */
    public static int APP_PLATFORM = 1;

    public static DisplayMetrics dm;

    public static Toast toast;

    /**
     * Device id used when the device offers none: generated once and kept in the preferences.
     */
    public static String UE_DEFAULT_DEVICE_ID;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the toast below is built on this context.
        APP_CONTEXT = getApplicationContext();
        HOST_ADDRESS = getString(R.string.host_address);
        dm = getResources().getDisplayMetrics();
        // Created once with empty text and kept, so a single toast instance can be reused for
        // every message.
        toast = Toast.makeText(APP_CONTEXT, "", Toast.LENGTH_SHORT);

        SharedPreferences prefs = getSharedPreferences("device", 0);
        UE_DEFAULT_DEVICE_ID = prefs.getString("deviceId", null);
        // On first launch, or after the preferences are cleared, a random UUID is made and
        // committed synchronously, so the same id comes back on every later start.
        if (UE_DEFAULT_DEVICE_ID == null) {
            UE_DEFAULT_DEVICE_ID = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", UE_DEFAULT_DEVICE_ID).commit();
        }

        // IM: the app-key store, the HTTP services, the channel of this app's key, and the app's
        // advices that the IM screens consult (titles, clicks, notifications).
        AppKeyUtil.setTargetKey(ConversationIdHelper.getPrefix());
        CloudHttpClient.init(null, IMChannel.getEnvType(this), IMChannel.getAppId());
        BlacklistService.init(getString(R.string.im_app_key), IMChannel.getEnvType(this),
                (byte) WXType.WXDevType.androidphone.getValue(), IMChannel.getAppId());
        AdviceObjectInitUtil.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, MConversationListCustomAdvice.class);
        AdviceObjectInitUtil.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT, MConversationListOperationCustomAdvice.class);
        AdviceObjectInitUtil.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, MCustomChattingTitleAdvice.class);
        AdviceObjectInitUtil.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, MCustomChattingOperationAdvice.class);
        AdviceObjectInitUtil.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, MNotificationCustomAdvice.class);
    }
}
