// Stands in for the IM library's WxDefaultExecutorService (outside code that can't be had).
package com.alibaba.wxlib.thread.priority;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WxDefaultExecutorService implements WxExecutorService {

    private static final WxDefaultExecutorService instance = new WxDefaultExecutorService();
    private final Executor mayBlock = Executors.newCachedThreadPool();

    public static WxDefaultExecutorService getInstance() {
        return instance;
    }

    @Override
    public Executor getMayBlockThreadPoolExecutor() {
        return mayBlock;
    }
}
