// Stand-in for com.applovin.mediation.ads.MaxRewardedAd (AppLovin MAX, not served). The ad loads at
// once; showAd reports displayed, the video watched to the end and rewarded, then hidden, on the
// main looper. With noFill set (as a test does) no ad loads: load reports failed, as with no fill.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private boolean ready;
    /** When set, no rewarded ad is available: loadAd reports a load failure. */
    public static boolean noFill;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * In this stub both outcomes reach the listener at once, on the calling thread and before
     * loadAd returns; the SDK loads over the network and calls back later on the main thread.
     */
    public void loadAd() {
        if (noFill) {
            ready = false;
            if (listener != null) listener.onAdLoadFailed(adUnitId, new com.applovin.mediation.MaxError() {
                public int getCode() { return 204; }
                public String getMessage() { return "No fill"; }
            });
            return;
        }
        ready = true;
        if (listener != null) listener.onAdLoaded(new MaxAd(MaxAdFormat.REWARDED, adUnitId));
    }

    public void showAd() {
        ready = false;
        MaxAd ad = new MaxAd(MaxAdFormat.REWARDED, adUnitId);
        handler.post(() -> {
            if (listener == null) return;
            listener.onAdDisplayed(ad);
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, new MaxReward());
            listener.onAdHidden(ad);
        });
    }
}
