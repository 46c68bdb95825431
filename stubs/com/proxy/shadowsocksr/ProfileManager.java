/*
 * Holds profiles in a plain in-memory list; ids are list size plus one.
 */
package com.proxy.shadowsocksr;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VPN engine's profile store (the engine is not rebuilt here), kept in memory.
 */
public class ProfileManager {
    private final List<Profile> profiles = new ArrayList<>();

    public Profile getFirstProfile() {
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    public Profile getProfile(int id) {
        for (Profile profile : profiles) {
            if (profile.id == id) {
                return profile;
            }
        }
        return null;
    }

    public Profile createDefault() {
        Profile profile = new Profile();
        profile.id = profiles.size() + 1;
        profiles.add(profile);
        return profile;
    }

    public boolean updateProfile(Profile profile) {
        Profile old = getProfile(profile.id);
        if (old == null) {
            return false;
        }
        profiles.set(profiles.indexOf(old), profile);
        return true;
    }
}
