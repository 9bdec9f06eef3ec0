// Stands in for the push library's TCMSService (outside code that can't be had): runs the commands
// apps send it ("xpushnative://xpush/<name>?<params>") with the host's Action of that name
// (getChannelNo runs GetChannelNo) and answers on the command's receiver.
package com.alibaba.tcms.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.alibaba.tcms.action.Action;

public class TCMSService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent == null ? null : intent.getStringExtra("command");
        ResultReceiver receiver = intent == null ? null : (ResultReceiver) intent.getParcelableExtra("receiver");
        if (command != null) {
            int query = command.indexOf('?');
            String path = query >= 0 ? command.substring(0, query) : command;
            String params = query >= 0 ? command.substring(query + 1) : "";
            String name = path.substring(path.lastIndexOf('/') + 1);
            try {
                Class<?> type = Class.forName("unnamed." + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                Action action;
                try {
                    // Most actions keep the context they are built with (their setContext does nothing).
                    action = (Action) type.getConstructor(Context.class).newInstance(this);
                } catch (NoSuchMethodException e) {
                    action = (Action) type.newInstance();
                }
                action.setContext(this);
                action.process(action.parser(params), receiver);
            } catch (Exception e) {
                Log.w("TCMSService", "no action for " + command, e);
                if (receiver != null) {
                    receiver.send(1, null);
                }
            }
        }
        return START_NOT_STICKY;
    }
}
