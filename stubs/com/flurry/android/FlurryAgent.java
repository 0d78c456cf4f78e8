// Stand-in for com.flurry.android.FlurryAgent (Flurry analytics SDK, not served): the Builder the app
// starts Flurry with. Like the SDK, build refuses an empty API key.
package com.flurry.android;

import android.content.Context;
import android.text.TextUtils;

public class FlurryAgent {
    private static boolean initialized;

    public static class Builder {
        private boolean logEnabled = true;
        private int logLevel;
        private long continueSessionMillis;
        private boolean captureUncaughtExceptions;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            this.continueSessionMillis = millis;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            this.captureUncaughtExceptions = capture;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (TextUtils.isEmpty(apiKey)) {
                throw new IllegalArgumentException("API key not specified");
            }
            // Only this flag is set here; the options above are never read, while the SDK starts
            // its sessions with them.
            initialized = true;
        }
    }
}
