// Stands in for the IM library's ExecutedTask (outside code that can't be had): a submitted task.
package com.alibaba.wxlib.thread.threadpool;

import java.util.concurrent.Future;

public class ExecutedTask {

    private final Future<?> future;

    public ExecutedTask(Future<?> future) {
        this.future = future;
    }
}
