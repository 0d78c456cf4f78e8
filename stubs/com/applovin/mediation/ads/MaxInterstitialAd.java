// Stand-in for com.applovin.mediation.ads.MaxInterstitialAd (AppLovin MAX, not served). The ad loads
// at once; showAd reports displayed and then hidden (the user closed it) on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private boolean ready;

    /**
     * activity is ignored, whereas the SDK uses it to show the full-screen ad.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The ad is ready, and onAdLoaded is called, before loadAd returns. The SDK loads
     * asynchronously and may report onAdLoadFailed instead.
     */
    public void loadAd() {
        ready = true;
        if (listener != null) listener.onAdLoaded(new MaxAd(MaxAdFormat.INTERSTITIAL, adUnitId));
    }

    /**
     * Nothing is shown and ready is never checked. onAdDisplayed and onAdHidden arrive back to
     * back when the main looper next runs. With the SDK, hidden comes only after the user closes
     * the full-screen ad.
     */
    public void showAd() {
        ready = false;
        MaxAd ad = new MaxAd(MaxAdFormat.INTERSTITIAL, adUnitId);
        handler.post(() -> {
            // The listener is read when the task runs, so a listener set after showAd gets both
            // calls.
            if (listener == null) return;
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        });
    }
}
