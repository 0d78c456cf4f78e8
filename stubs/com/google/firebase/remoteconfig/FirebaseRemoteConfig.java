// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config, not served
// here): nothing is fetched, fetchAndActivate completes at once; a key reads its value in SERVED (the
// values the project's console would publish; tests may change them), else the library's static default (0).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Remote settings; here the SERVED values. */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    /** The published values: the tutorial is shown to new players (guide_display = 1). */
    public static final Map<String, Number> SERVED = new HashMap<>(Map.of("guide_display", 1L));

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
        return SERVED.getOrDefault(key, 0).doubleValue();
    }

    public long getLong(String key) {
        return SERVED.getOrDefault(key, 0).longValue();
    }
}
