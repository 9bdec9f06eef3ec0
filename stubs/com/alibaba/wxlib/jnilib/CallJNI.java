// Stands in for the IM library's CallJNI (outside code that can't be had): the native layer's
// switches, kept in memory.
package com.alibaba.wxlib.jnilib;

public class CallJNI {

    private static int debug;

    public static void setDebug(int value) {
        debug = value;
    }
}
