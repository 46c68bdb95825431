package com.proxy.shadowsocksr.aidl;

import android.os.RemoteException;

/**
 * Stand-in for the VPN service's interface (the engine is not rebuilt here).
 */
public interface IShadowsocksService {
    /** Starts the profile with this id, or stops the VPN with -1. */
    void use(int profileId) throws RemoteException;
}
