package com.google.firebase.remoteconfig;

/**
 * Stand-in for the Remote Config settings (not rebuilt here); the defaults are all there is.
 */
public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
