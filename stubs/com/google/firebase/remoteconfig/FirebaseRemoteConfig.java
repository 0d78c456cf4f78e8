// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config, not served
// here): nothing is fetched, fetchAndActivate completes at once, and every key reads the library's
// static default (0).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Remote settings; here always the default values. */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Completes with false: no newer values were activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** Completes with false: no fetched values are waiting to be activated. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public double getDouble(String key) {
        return 0.0;
    }

    public long getLong(String key) {
        return 0L;
    }
}
