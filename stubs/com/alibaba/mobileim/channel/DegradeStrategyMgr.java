// Stands in for the IM library's DegradeStrategyMgr (outside code that can't be had): counts login
// failures so the channel can fall back.
package com.alibaba.mobileim.channel;

public class DegradeStrategyMgr {

    private static final DegradeStrategyMgr instance = new DegradeStrategyMgr();
    private int lastError;
    private int attempts;

    public static DegradeStrategyMgr a() {
        return instance;
    }

    /** Records a login's outcome; 0 is success. */
    public synchronized void a(int error) {
        lastError = error;
        if (error == 0) {
            attempts = 0;
        }
    }

    /** Records a login attempt. */
    public synchronized void b() {
        attempts++;
    }
}
