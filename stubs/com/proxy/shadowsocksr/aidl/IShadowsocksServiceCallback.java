package com.proxy.shadowsocksr.aidl;

import android.os.RemoteException;

/**
 * Stand-in for the VPN service's callback interface (the engine is not rebuilt here).
 */
public interface IShadowsocksServiceCallback {
    void stateChanged(int state, String profileName, String msg) throws RemoteException;

    void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException;

    /**
     * This Stub is not a Binder, unlike AIDL-generated Stubs.
     */
    abstract class Stub implements IShadowsocksServiceCallback {
    }
}
