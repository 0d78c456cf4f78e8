// Stand-in for com.applovin.mediation.MaxAd (AppLovin MAX, not served): the loaded ad the listeners receive.
package com.applovin.mediation;

public class MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;

    /**
     * AppLovin's MaxAd is an interface that the SDK fills in; here callers build one from just a
     * format and an ad unit.
     */
    public MaxAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Revenue of the impression in USD; the stand-in earns nothing. */
    public double getRevenue() {
        return 0.0;
    }

    /**
     * The name is fixed, whereas the SDK gives the mediated network that actually served the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String toString() {
        return "MaxAd{format=" + format + ", adUnitId=" + adUnitId + "}";
    }
}
