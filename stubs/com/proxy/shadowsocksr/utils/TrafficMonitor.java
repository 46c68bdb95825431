package com.proxy.shadowsocksr.utils;

import android.net.TrafficStats;
import android.os.Process;

/**
 * Stand-in for the VPN engine's traffic counter (the engine is not rebuilt here): with no tunnel,
 * the totals are this app's own traffic as the system counts it.
 */
public class TrafficMonitor {
    public static long getTxTotal() {
        return TrafficStats.getUidTxBytes(Process.myUid());
    }

    public static long getRxTotal() {
        return TrafficStats.getUidRxBytes(Process.myUid());
    }
}
