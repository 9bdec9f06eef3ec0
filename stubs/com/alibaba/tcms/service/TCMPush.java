// Stands in for the push library's TCMPush (outside code that can't be had): the push client. There
// is no push server here, so ids, aliases and tags are kept in memory and every call succeeds.
package com.alibaba.tcms.service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TCMPush {

    private static final TCMPush instance = new TCMPush();
    private final Map<String, String> clientIds = new HashMap<String, String>();
    private final Map<String, Set<String>> aliases = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> tags = new HashMap<String, Set<String>>();
    private final Map<String, Integer> heartbeats = new HashMap<String, Integer>();
    private final Set<String> pushDisabled = new HashSet<String>();
    private String deviceId;
    private boolean started;
    private ITCMPushListener listener;

    public static TCMPush getInstance() {
        return instance;
    }

    public synchronized int getClientIdV1(String appKey, String appName, Map<Integer, String> env,
                                          StringBuffer clientId) {
        String id = clientIds.get(appKey);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            clientIds.put(appKey, id);
        }
        clientId.append(id);
        return 0;
    }

    public synchronized int unregClientId(String appKey) {
        clientIds.remove(appKey);
        return 0;
    }

    public synchronized int register(Map<String, String> devInfo, String version, StringBuffer outDeviceId,
                                     StringBuffer ticket) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        outDeviceId.append(deviceId);
        ticket.append(Integer.toHexString(deviceId.hashCode()));
        return 0;
    }

    public synchronized int bindAlias(String appKey, String alias) {
        set(aliases, appKey).add(alias);
        return 0;
    }

    public synchronized int unbindAlias(String appKey, String alias) {
        set(aliases, appKey).remove(alias);
        return 0;
    }

    public synchronized int setTag(String appKey, String tag) {
        set(tags, appKey).add(tag);
        return 0;
    }

    public synchronized int unsetTag(String appKey, String tag) {
        set(tags, appKey).remove(tag);
        return 0;
    }

    public synchronized int enableMsgPush(String appKey, int enable) {
        if (enable == 0) {
            pushDisabled.add(appKey);
        } else {
            pushDisabled.remove(appKey);
        }
        return 0;
    }

    public synchronized void setHeartbeatInterval(String appKey, int intervalMs, boolean save) {
        heartbeats.put(appKey, intervalMs);
    }

    public int report(String appKey, int level, String data) {
        return 0;
    }

    public synchronized void setListener(ITCMPushListener listener) {
        this.listener = listener;
    }

    public synchronized void start(String allotUrl, String ips, String defaultIp, String deviceId, String version,
                                   String channelNo) {
        started = true;
        // The channel is up at once (nothing to dial here): the listener hears status 0.
        if (listener != null) {
            listener.onXpushStatus(0, "connected");
        }
    }

    public synchronized void stop() {
        started = false;
    }

    /** 1 while started, else 0. */
    public synchronized int getTcmsStatus() {
        return started ? 1 : 0;
    }

    private static Set<String> set(Map<String, Set<String>> map, String appKey) {
        Set<String> set = map.get(appKey);
        if (set == null) {
            set = new HashSet<String>();
            map.put(appKey, set);
        }
        return set;
    }
}
