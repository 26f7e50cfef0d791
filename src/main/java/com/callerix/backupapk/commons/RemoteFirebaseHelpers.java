/*
 * Holds one FirebaseRemoteConfig reference in a lazily created, process-wide instance; getConfig
 * returns null until some caller has passed a config to setConfig.
 */
package com.callerix.backupapk.commons;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteFirebaseHelpers {
    private static RemoteFirebaseHelpers instance;
    private FirebaseRemoteConfig config;

    public FirebaseRemoteConfig getConfig() {
        return config;
    }

    public void setConfig(FirebaseRemoteConfig config) {
        this.config = config;
    }

    public static RemoteFirebaseHelpers getInstance() {
        if (instance == null) {
            instance = new RemoteFirebaseHelpers();
        }
        return instance;
    }
}
