package com.proxy.shadowsocksr;

/**
 * Stand-in for the VPN engine's application object (the engine is not rebuilt here): holds the
 * profiles and which one is current.
 */
public class ShadowsocksApplication {
    public static ShadowsocksApplication app = new ShadowsocksApplication();
    public ProfileManager profileManager = new ProfileManager();
    private int profileId = -1;

    public Profile currentProfile() {
        return profileManager.getProfile(profileId);
    }

    public void switchProfile(int id) {
        profileId = id;
    }

    public int profileId() {
        return profileId;
    }

    public void refreshContainerHolder() {
    }

    public void crashRecovery() {
    }
}
