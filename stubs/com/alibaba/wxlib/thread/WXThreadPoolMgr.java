// Stands in for the IM library's WXThreadPoolMgr (outside code that can't be had).
package com.alibaba.wxlib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WXThreadPoolMgr {

    private static final WXThreadPoolMgr instance = new WXThreadPoolMgr();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static WXThreadPoolMgr getInstance() {
        return instance;
    }

    public void doAsyncRun(Runnable runnable) {
        executor.execute(runnable);
    }
}
