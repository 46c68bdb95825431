package com.proxy.shadowsocksr;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.proxy.shadowsocksr.aidl.IShadowsocksService;
import com.proxy.shadowsocksr.aidl.IShadowsocksServiceCallback;

/**
 * Stand-in for the VPN engine's service binding (the engine is not rebuilt here). Binding gives,
 * on the main thread after attachService returns, a service that makes no tunnel: starting a
 * profile that has a host reports "connecting" (1) then "connected" (2), stopping reports
 * "stopping" (3) then "stopped" (4), to the registered callback on the main thread.
 */
public class ServiceBoundContext extends ContextWrapper {
    public IShadowsocksService bgService;
    private IShadowsocksServiceCallback callback;
    private boolean callbackRegistered;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ServiceBoundContext(Context base) {
        super(base);
    }

    public void attachService(IShadowsocksServiceCallback callback) {
        this.callback = callback;
        // As with a real binding, the connection comes later on the main thread.
        mainHandler.post(() -> {
            if (bgService == null) {
                bgService = this::use;
                onServiceConnected();
            }
        });
    }

    public void detachService() {
        unregisterCallback();
        if (bgService != null) {
            bgService = null;
            onServiceDisconnected();
        }
    }

    public void registerCallback() {
        callbackRegistered = true;
    }

    public void unregisterCallback() {
        callbackRegistered = false;
    }

    private void use(int profileId) {
        if (profileId == -1) {
            report(3, 4);
            return;
        }
        Profile profile = ShadowsocksApplication.app.profileManager.getProfile(profileId);
        if (profile != null && profile.host != null && !profile.host.isEmpty()) {
            report(1, 2);
        }
    }

    private void report(int... states) {
        for (int state : states) {
            mainHandler.post(() -> {
                if (callbackRegistered && callback != null) {
                    try {
                        callback.stateChanged(state, null, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void onServiceConnected() {
    }

    public void onServiceDisconnected() {
    }

    public void binderDied() {
    }
}
