/*
 * Static helpers used across the app: resource lookups, toasts, network and device queries, a
 * registry of open activities, keyboard control, spacer views and request setup. Most of them read
 * the application context and display metrics held in static fields of DorvavanApp, so those
 * fields must be set before any helper runs. Toasts are posted to a Handler and shown on the
 * thread that owns its looper. addActivity, removeActivity, finishActivities and exitApp all edit
 * one shared list of activities.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.squareup.okhttp.FormEncodingBuilder;
import com.dorvavan.common.DorvavanApp;

import java.util.ArrayList;
import java.util.List;

/**
 * AppUtils.java
 */
public class AppUtils {

    /**
     * Activities registered through addActivity, in the order they were added; finishActivities
     * and exitApp finish them and drop them from this list.
     */
    private static ArrayList<Activity> activities = new ArrayList<>();

    /**
     * This Handler is created without an explicit Looper, so handleMessage runs on the looper of
     * the thread that first initializes this class. showToast relies on this to move toast display
     * away from calling threads such as network callbacks.
     */
    private static final Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            // Only messages whose what is 2, the code showToast uses, are shown; any other message
            // is ignored.
            if (msg.what == 2) {
                String text = (String) msg.obj;
                DorvavanApp.toast.setText(text);
                // The y offset is half the screen height measured from the top: a screen 1920 px
                // tall puts the toast 960 px down, near the middle.
                DorvavanApp.toast.setGravity(Gravity.TOP, 0, DorvavanApp.dm.heightPixels / 2);
                DorvavanApp.toast.show();
            }
        }
    };

    public static String getString(int resId) {
        // Non-positive ids return null without calling the resource lookup.
        if (resId > 0) {
            return DorvavanApp.APP_CONTEXT.getString(resId);
        }
        return null;
    }

    public static int getDimen(int resId) {
        float value = DorvavanApp.APP_CONTEXT.getResources().getDimension(resId);
        // The pixel dimension is truncated, not rounded: 7.8 px becomes 7.
        return (int) value;
    }

    public static int getColor(int resId) {
        return DorvavanApp.APP_CONTEXT.getResources().getColor(resId);
    }

    public static int parseColor(String color) {
        // The argument must omit the leading '#': "FF8800" becomes "#FF8800". Text that
        // Color.parseColor cannot read makes it throw IllegalArgumentException.
        return Color.parseColor("#" + color);
    }

    public static void showToast(int textResId) {
        showToast(getString(textResId));
    }

    public static void showToast(String text) {
        // Cancelling first replaces a toast that is still on screen instead of queueing the new
        // text behind it.
        DorvavanApp.toast.cancel();
        Message msg = new Message();
        msg.what = 2;
        msg.obj = text;
        toastHandler.sendMessage(msg);
    }

    public static boolean isNetworkConnected() {
        // Returns false when there is no context, no connectivity service or no active network;
        // otherwise it returns the active network's connected state.
        if (DorvavanApp.APP_CONTEXT == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) DorvavanApp.APP_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getAppVersion() {
        String version = "";
        try {
            // On NameNotFoundException the version stays the empty string.
            PackageInfo pi = DorvavanApp.APP_CONTEXT.getPackageManager().getPackageInfo(DorvavanApp.APP_CONTEXT.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        return version;
    }

    public static String getDeviceId() {
        String deviceId = null;

        // 获取设备号
        TelephonyManager telephonyManager = (TelephonyManager) DorvavanApp.APP_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // Since Android 10 only privileged apps may read it; the fallbacks below apply.
            }
        }

        // 设备号为空时，获取MAC地址
        if (ValidateUtils.isEmpty(deviceId)) {
            WifiManager wm = (WifiManager) DorvavanApp.APP_CONTEXT.getSystemService(Context.WIFI_SERVICE);
            deviceId = wm.getConnectionInfo().getMacAddress();
        }

        // 仍为空时，使用ANDROID_ID. Since Android 6 every device reports the same placeholder MAC,
        // which counts as empty.
        if (ValidateUtils.isEmpty(deviceId) || "02:00:00:00:00:00".equals(deviceId)) {
            deviceId = Settings.Secure.getString(DorvavanApp.APP_CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // DorvavanApp.UE_DEFAULT_DEVICE_ID is the last fallback, used when all three sources above
        // give nothing.
        return ValidateUtils.isEmpty(deviceId) ? DorvavanApp.UE_DEFAULT_DEVICE_ID : deviceId;
    }

    public static void addActivity(Activity activity, boolean singleActivity) {
        if (singleActivity) {
            // Finishing the tracked instances of the same class before adding leaves this activity
            // as the only tracked instance of its class.
            finishActivities(activity.getClass());
        }
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishActivities(Class<?> clazz) {
        List<Integer> finished = new ArrayList<>();

        // This pass also drops entries that are already finishing, whatever their class. Example:
        // for [A, B finishing, A] and class A, indices 0, 1 and 2 are collected and the list ends
        // up empty.
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity.isFinishing()) {
                finished.add(i);
            } else if (activity.getClass().getName().equals(clazz.getName())) {
                activity.finish();
                finished.add(i);
            }
        }

        // 从后往前按下标移除，避免下标错位
        for (int j = finished.size() - 1; j >= 0; j--) {
            // intValue() selects remove(int index); passing the Integer itself would call
            // remove(Object) and look for an Integer element instead.
            activities.remove(finished.get(j).intValue());
        }
    }

    public static void exitApp() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();

        // System.exit ends the process, so nothing after it runs and all cleanup has to happen
        // before it.
        CacheCleaner.clean(DorvavanApp.APP_CONTEXT);
        System.exit(0);
    }

    /**
     * 显示输入法
     */
    public static void showKeyboard(Context context, EditText focusedView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏输入法
     */
    public static void hideKeyboard(Context context, EditText focusedView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the given view, and flags 0 add no
        // hide conditions.
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    /**
     * 创建默认的分隔布局
     */
    public static View createSpacer(Context context) {
        // The default height is the dp5 dimension converted to whole pixels by getDimen.
        return createSpacer(context, getDimen(AppResourceIds.Dimen.dp5));
    }

    public static View createSpacer(Context context, int height) {
        // The result is a vertical LinearLayout that wraps one child view of full width and the
        // given height in pixels; the wrapper's own layout params are left to the caller.
        LinearLayout spacerLayout = new LinearLayout(context);
        spacerLayout.setOrientation(LinearLayout.VERTICAL);
        View divider = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        divider.setLayoutParams(params);
        spacerLayout.addView(divider);
        return spacerLayout;
    }

    public static String buildUrl(String api) {
        // This is plain concatenation with no slash added or removed, so api must fit how
        // HOST_ADDRESS ends.
        return new StringBuilder().append(DorvavanApp.HOST_ADDRESS).append(api).toString();
    }

    public static FormEncodingBuilder createCommonParams() {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        try {
            builder.add("appVersion", getAppVersion());
            builder.add("osVersion", getOsVersion());
            builder.add("userType", String.valueOf(DorvavanApp.APP_PLATFORM));
            // osType is always sent as "1".
            builder.add("osType", "1");
            builder.add("pxWidth", String.valueOf(DorvavanApp.dm.widthPixels));
            builder.add("pxHeight", String.valueOf(DorvavanApp.dm.heightPixels));
        } catch (Exception e) {
            // If any step throws, the builder is still returned, holding only the fields added
            // before the failure.
            e.printStackTrace();
        }
        return builder;
    }

}
