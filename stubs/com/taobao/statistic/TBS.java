// Stands in for the statistics library's TBS (outside code that can't be had): events go to the
// log; there is no statistics server.
package com.taobao.statistic;

import android.util.Log;

import java.util.Arrays;

public class TBS {

    public static class Ext {

        public static void commitEvent(String page, int eventId, Object... args) {
            Log.d("TBS", page + " " + eventId + " " + Arrays.toString(args));
        }

        public static void commitEvent(int eventId, Object... args) {
            Log.d("TBS", eventId + " " + Arrays.toString(args));
        }
    }
}
