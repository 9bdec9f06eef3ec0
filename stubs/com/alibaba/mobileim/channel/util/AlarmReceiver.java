// Stands in for the IM library's AlarmReceiver (outside code that can't be had): the keep-alive
// and login-timeout alarms. The channel here never drops, so the alarms only record their state.
package com.alibaba.mobileim.channel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    private static volatile boolean keepAlive;
    private static volatile boolean loginTimer;

    /** Starts the keep-alive alarm. */
    public static void a(Context context) {
        keepAlive = true;
    }

    /** Starts the login timer. */
    public static void a() {
        loginTimer = true;
    }

    /** Stops the login timer. */
    public static void b() {
        loginTimer = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
