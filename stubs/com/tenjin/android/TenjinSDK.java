// Stand-in for com.tenjin.android.TenjinSDK (Tenjin attribution SDK, not served): getInstance and
// connect, which here send nothing.
package com.tenjin.android;

import android.content.Context;

public class TenjinSDK {
    private static TenjinSDK instance;
    private final String apiKey;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) instance = new TenjinSDK(apiKey);
        return instance;
    }

    public void connect() {
    }
}
