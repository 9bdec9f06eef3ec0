// Stands in for the IM library's DumpCenter (outside code that can't be had): the parts that dump
// their state on request.
package com.alibaba.wxlib.log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DumpCenter {

    public interface IDumpListener {
        void dump(FileDescriptor fd, PrintWriter writer, String[] args);
    }

    private static final List<IDumpListener> listeners = new CopyOnWriteArrayList<IDumpListener>();

    public static void addListener(IDumpListener listener) {
        listeners.add(listener);
    }
}
