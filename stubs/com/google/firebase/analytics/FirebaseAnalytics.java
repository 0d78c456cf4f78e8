// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, not served here):
// events and user properties are only written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs analytics events; nothing is sent. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Standard event names. */
    public static class Event {
        public static final String APP_OPEN = "app_open";
    }

    /** Standard parameter names. */
    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "event " + name + " " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.d("FirebaseAnalytics", "collection enabled " + enabled);
    }

    public void setUserProperty(String name, String value) {
        Log.d("FirebaseAnalytics", "user property " + name + "=" + value);
    }
}
