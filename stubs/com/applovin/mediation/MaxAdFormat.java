// Stand-in for com.applovin.mediation.MaxAdFormat (AppLovin MAX, not served): the formats the app uses.
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Only three formats are defined; the SDK's class also has others such as MREC, LEADER and NATIVE.
 */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);

    private final String displayName;
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(String displayName, int width, int height) {
        this.displayName = displayName;
        this.size = new AppLovinSdkUtils.Size(width, height);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * activity is ignored and the size fixed at construction comes back: 320 by 50 for BANNER and
     * 0 by 0 for INTER and REWARDED. The SDK works out an adaptive banner's height from the
     * device's width.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        return size;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
