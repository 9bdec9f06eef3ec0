package com.dorvavan.market;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.channel.service.ImHttpServer;
import com.dorvavan.common.DorvavanApp;
import com.openim.updatecenter.hotpatch.PatchServer;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;
import unnamed.CloudHttpClient;
import unnamed.HttpUtils;

/** Drives the app as a user would: the backend stand-in, the launcher intent, the next screen. */
public class AppDriver {

    /**
     * The backend stand-in on this machine, the app pointed at it (host_address); the host shows
     * the external storage mounted, as a phone does.
     */
    public static BackendServer startBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackendServer server = BackendServer.start(0, app.getString(R.string.login_aes_key));
        DorvavanApp.HOST_ADDRESS = server.baseUrl();
        return server;
    }

    /** The IM HTTP stand-in on this machine, the app's IM HTTP services pointed at it (im_http_address). */
    public static ImHttpServer startImHttp() throws Exception {
        ImHttpServer server = ImHttpServer.start(0);
        CloudHttpClient.setHttpAddress(server.baseUrl());
        return server;
    }

    /** The hot-patch stand-in on this machine, the app's patch check pointed at it (im_hotpatch_url). */
    public static PatchServer startPatchServer() throws Exception {
        PatchServer server = PatchServer.start(0);
        CloudHttpClient.setHotpatchUrl(server.baseUrl() + "patchinfo");
        return server;
    }

    /** Starts the activity that the manifest's launcher intent names. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launch);
    }

    public static Activity open(Intent intent) throws Exception {
        return build(intent).setup().get();
    }

    /** The controller of the activity that the intent names, not yet created. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent);
    }

    /** Hands the intent to the running activity as the system would: a new one unless its launch mode keeps one. */
    public static Activity deliver(Activity running, Intent intent) throws Exception {
        if (running.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                == android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
            return open(intent);
        }
        java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(running, intent);
        return running;
    }

    /** Runs the main looper, letting network replies arrive, until the activity starts another. */
    public static Intent nextStarted(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (requestsInFlight() == 0 && System.currentTimeMillis() > end - 17000) {
                shadowOf(getMainLooper()).idle();
                return shadowOf(from).getNextStartedActivity();
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Runs the main looper until the app's requests have all been answered and handled. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            quiet = requestsInFlight() == 0 && shadowOf(getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** Calls that the app's HTTP client (HttpUtils) is running or has queued. */
    private static int requestsInFlight() throws Exception {
        Field field = HttpUtils.class.getDeclaredField("client");
        field.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) field.get(null)).getDispatcher();
        return dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount();
    }

    /** The texts that the screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
