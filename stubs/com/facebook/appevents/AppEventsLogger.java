// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook App Events): events are only written to
// the log. The served facebook-core would need FacebookSdk set up with an app id and would send the
// events to Facebook's servers.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs app events; nothing is sent. */
public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEventsLogger", "event " + eventName + " " + parameters);
    }
}
