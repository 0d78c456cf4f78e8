// Stand-in for com.applovin.sdk.AppLovinSdkSettings (AppLovin SDK, not served): the one setting the app uses.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        // Stored only here; the SDK switches verbose logging with it.
        this.verboseLogging = verboseLogging;
    }
}
