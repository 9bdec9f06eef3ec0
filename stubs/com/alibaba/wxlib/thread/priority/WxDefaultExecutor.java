// Stands in for the IM library's WxDefaultExecutor (outside code that can't be had): one pool for
// network work and one for local work.
package com.alibaba.wxlib.thread.priority;

import com.alibaba.wxlib.thread.threadpool.ExecutedTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WxDefaultExecutor {

    private static final WxDefaultExecutor instance = new WxDefaultExecutor();
    private final ExecutorService http = Executors.newCachedThreadPool();
    private final ExecutorService local = Executors.newSingleThreadExecutor();

    public static WxDefaultExecutor getInstance() {
        return instance;
    }

    public void executeHttp(Runnable runnable) {
        http.execute(runnable);
    }

    public void executeLocal(Runnable runnable) {
        local.execute(runnable);
    }

    public ExecutedTask submitHttp(Runnable runnable) {
        return new ExecutedTask(http.submit(runnable));
    }
}
