// Stand-in for com.applovin.mediation.ads.MaxAdView (AppLovin MAX banner view, not served). An empty
// view whose banner loads at once.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * The key and value are dropped, whereas the SDK applies them to the ad view.
     */
    public void setExtraParameter(String key, String value) {
    }

    /**
     * onAdLoaded is called on the calling thread before loadAd returns, and the load never fails.
     * The SDK loads over the network and reports later through onAdLoaded or onAdLoadFailed.
     */
    public void loadAd() {
        if (listener != null) listener.onAdLoaded(new MaxAd(MaxAdFormat.BANNER, adUnitId));
    }

    /**
     * Nothing refreshes, so after one load no further onAdLoaded comes, whereas the SDK reloads
     * the banner on a timer.
     */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        listener = null;
    }
}
