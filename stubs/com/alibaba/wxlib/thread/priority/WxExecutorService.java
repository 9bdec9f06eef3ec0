// Stands in for the IM library's WxExecutorService (outside code that can't be had).
package com.alibaba.wxlib.thread.priority;

import java.util.concurrent.Executor;

public interface WxExecutorService {

    Executor getMayBlockThreadPoolExecutor();
}
