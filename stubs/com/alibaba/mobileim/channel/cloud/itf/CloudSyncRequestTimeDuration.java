// Stands in for the IM library's CloudSyncRequestTimeDuration (outside code that can't be had): a
// span of time already synced from the cloud.
package com.alibaba.mobileim.channel.cloud.itf;

public class CloudSyncRequestTimeDuration {

    private long startTime;
    private long endTime;

    public CloudSyncRequestTimeDuration(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
