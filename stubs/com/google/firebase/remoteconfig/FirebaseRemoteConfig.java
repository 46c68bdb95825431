package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase Remote Config service (not rebuilt here). Nothing is published until
 * a test calls publish; fetchAndActivate makes the published values the active ones, and a key
 * with no active value reads "".
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> published = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** For tests only: what the service would hold. */
    public void publish(String key, String value) {
        published.put(key, value);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return new Task<>();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>();
    }

    /**
     * Activates as soon as it is called; Firebase activates only once the fetch completes.
     */
    public Task<Boolean> fetchAndActivate() {
        active.clear();
        active.putAll(published);
        return new Task<>();
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
