// Stands in for the push library's EventTrackManager (outside code that can't be had): tracking
// events go to the log; there is no tracking server.
package com.alibaba.tcms.track;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class EventTrackManager {

    private static final EventTrackManager instance = new EventTrackManager();

    public static void init(Context context) {
    }

    public static EventTrackManager getEventTrack() {
        return instance;
    }

    public void commitLowEvent(String type, String page, String name, String code, String cost,
                               Properties properties, boolean realtime) {
        Log.d("EventTrack", name + " code=" + code + " cost=" + cost);
    }

    public void commitLowEvent(String type, String page, String name, String code, String cost,
                               Properties properties, String stack, boolean realtime) {
        Log.d("EventTrack", name + " code=" + code + " cost=" + cost + "\n" + stack);
    }
}
