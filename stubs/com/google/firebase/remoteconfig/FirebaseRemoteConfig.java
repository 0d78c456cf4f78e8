// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config, not served
// here): nothing is fetched, fetchAndActivate completes at once; a key reads its value in SERVED (the
// values the app's console publishes, from FirebaseRemoteConfig.json beside this file; tests may change
// them, and an emptied SERVED is read again), else the library's static default (0).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Remote settings; here the SERVED values. */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    /**
     * The published values: the tutorial is shown to new players (guide_display = 1) and the
     * remove-ads subscription is offered at price 1, 2 or 3 (iap_ad_price).
     */
    public static final Map<String, Number> SERVED = new HashMap<>();

    /** SERVED, filled from FirebaseRemoteConfig.json when empty. */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Number> served() {
        if (SERVED.isEmpty()) {
            try (Reader in = new InputStreamReader(FirebaseRemoteConfig.class.getResourceAsStream("FirebaseRemoteConfig.json"), StandardCharsets.UTF_8)) {
                SERVED.putAll(new Gson().fromJson(in, Map.class));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return SERVED;
    }

    static {
        served();
    }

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

    /**
     * Reads SERVED directly, so a change shows at once. Firebase returns only activated values,
     * which change after activate or fetchAndActivate.
     */
    public double getDouble(String key) {
        return served().getOrDefault(key, 0).doubleValue();
    }

    public long getLong(String key) {
        return served().getOrDefault(key, 0).longValue();
    }
}
