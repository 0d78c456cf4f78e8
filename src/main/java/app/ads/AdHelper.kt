/*
 * Manages interstitial, rewarded and banner ads for one activity through the AppLovin MAX listener
 * callbacks. The constructor starts loading every full-screen ad, and the callbacks record each
 * load's CPM, retry failed loads with a growing delay, and reload each ad once it is hidden or
 * fails to display. The show methods suspend on a single shared continuation, which onAdHidden or
 * onAdDisplayFailed resumes with an AdStatus. The `showing` flag, `clicked`, `lastAdStatus` and
 * `rewardedCompleted` are shared between the show calls and the callbacks, so only one full-screen
 * ad may be in flight at a time.
 */
package app.ads

import android.app.Activity
import android.app.ActivityManager
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdkUtils
import com.facebook.appevents.AppEventsLogger
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import achievement.popup.AdMaskFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class AdHelper(private val activity: Activity) : MaxAdListener, MaxRewardedAdListener,
    MaxAdViewAdListener {

    /**
     * The one continuation waiting for the current full-screen ad's outcome. Callbacks clear it
     * before resuming, so a second callback for the same ad finds null and cannot resume it twice,
     * which a continuation would reject.
     */
    private var pendingResult: Continuation<AdStatus>? = null
    private val interstitialUnitIds = listOf(
        activity.getString(R.string.max_interstitial_unit_id_high),
        activity.getString(R.string.max_interstitial_unit_id_low),
    )
    private val interstitialAds = interstitialUnitIds.map {
        MaxInterstitialAd(it, activity)
    }
    var interstitialEnabled = true

    private val rewardedUnitId = activity.getString(R.string.max_rewarded_unit_id)
    private val rewardedAd = MaxRewardedAd.getInstance(rewardedUnitId, activity)
    var rewardedEnabled = true

    private val bannerUnitId = activity.getString(R.string.max_banner_unit_id)
    private var bannerEnabled = true

    /**
     * Whether ads are shown at all. MainApplication.PurchaseCallback clears it when a purchase
     * removes ads, then applies it with [applyAdsEnabled].
     */
    var adsEnabled = true

    private val analytics = Firebase.analytics

    /**
     * CPM per interstitial unit id, starting at 0.0 and overwritten on each successful load.
     * showInterstitial uses it to pick which ready ad to show.
     */
    private val interstitialPrices = interstitialUnitIds.associateWith { 0.0 }.toMutableMap()

    /**
     * Reset at the start of each show, set by onAdClicked and copied into the result when the ad
     * is hidden.
     */
    private var clicked: Boolean = false
    /**
     * Set with getAndSet so that a second show call made while one is running sees true and
     * returns without showing.
     */
    val showing = AtomicBoolean(false)
    private var bannerContainer: ViewGroup? = null
    private var bannerAdView: MaxAdView? = null

    data class AdStatus(
        val displayed: Boolean,
        val clicked: Boolean = false,
        val rewarded: Boolean = false,
        val price: Double = 0.0,
        val adUnitId: String? = null,
        val networkName: String? = null,
    )

    data class AdsData(
        /**
         * Thể hiện giá cpm của các quảng cáo đã hiển thị.
         * Mảng này chỉ giữ N (10?) phần tử mới nhất.
         */
        val shownInterstitialCpmList: ArrayList<Double> = ArrayList(),

        var loadedInterstitialCount: Int = 0,
        var loadedInterstitialPriceSumCpm: Double = 0.0,
        var loadedInterstitialBestPriceCpm: Double = 0.0,
        var loadedRewardedVideoBestPriceCpm: Double = 0.0,
    ) {
        /**
         * Keeps only the 10 newest values. For example, the 11th add removes index 0, so the size
         * stays at 10.
         */
        fun recordShownCpm(cpm: Double) {
            shownInterstitialCpmList.add(cpm)
            if (shownInterstitialCpmList.size > 10) {
                shownInterstitialCpmList.removeAt(0)
            }
        }

    }

    private val adsData = AdsData()
    private var lastInterstitialHiddenTime = 0L
    /**
     * One retry counter per interstitial unit, at the same index as interstitialUnitIds. A failed
     * load increments it and a successful load resets it to 0.
     */
    private val interstitialLoadRetries = interstitialUnitIds.map {0}.toMutableList()//RetryAttempt = 0
    private var rewardedLoadRetries = 0//RetryAttempt = 0
    /**
     * Filled by onAdDisplayed for non-banner ads only. onAdHidden copies it with the click and
     * reward flags to build the result.
     */
    private var lastAdStatus = AdStatus(true)
    private var rewardedPrice = 0.0
    private var rewardedCompleted = false
    /**
     * Every full-screen ad starts loading when the helper is built, so an ad may be ready by the
     * first show call.
     */
    init {

        interstitialAds.forEach { ad ->
            ad.setListener(this)
            ad.loadAd()
        }
        rewardedAd.setListener(this)
        rewardedAd.loadAd()
    }

    /**
     * Refreshes the loaded-ad fields of the one shared AdsData and returns that same instance, so
     * callers see later changes. Only ready ads count. For example, with the high unit ready at
     * 3.5 and the low unit not ready, the count is 1, the sum is 3.5 and the best price is 3.5.
     */
    fun getAdsData(): AdsData {
        adsData.loadedInterstitialCount = interstitialAds.filter { it.isReady }.size
        adsData.loadedInterstitialPriceSumCpm =
            interstitialAds.filter { it.isReady }.sumOf { interstitialPrices[it.adUnitId] ?: 0.0 }
        adsData.loadedInterstitialBestPriceCpm =
            interstitialAds.maxOf { if (it.isReady) interstitialPrices[it.adUnitId] ?: 0.0 else 0.0 }
        adsData.loadedRewardedVideoBestPriceCpm = if (rewardedAd.isReady) rewardedPrice else 0.0
        return adsData
    }

    /**
     * Remembers the container so that setBannerEnabled can show the banner again later. When
     * banners are off, it only hides the container.
     */
    fun showBanner(container: ViewGroup) {
        bannerContainer = container
        if (!bannerEnabled) {
            container.visibility = View.GONE
            return
        }
        Log.d("MaxAdHelper", "initBanner start")

        // The adaptive size is in dp, so it is converted to pixels before it is used as a layout
        // height.
        val heightPx =
            MaxAdFormat.BANNER.getAdaptiveSize(activity).height
                .let { AppLovinSdkUtils.dpToPx(activity, it) }

        container.visibility = View.VISIBLE
        container.layoutParams.height = heightPx

        // Captured before the elvis creates a view, so loading and auto-refresh start only once
        // for each new MaxAdView, not on every call.
        val justCreated = bannerAdView == null
        val adView = bannerAdView ?: MaxAdView(bannerUnitId, activity).also {
            it.setListener(this)
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx
            )
            it.setExtraParameter("adaptive_banner", "true")
            it.setBackgroundColor(Color.BLACK)
            bannerAdView = it
        }

        // Moving the same view to a different container needs it detached from its old parent
        // first, because a view can have only one parent.
        if (adView.parent != container) {
            Log.d("MaxAdHelper", "showBannerInto start")
            (adView.parent as? ViewGroup)?.removeView(adView)
            container.removeAllViews()
            container.addView(adView)
        }

        if (justCreated) {
            adView.loadAd()
            adView.startAutoRefresh()
        }
    }

    fun setBannerEnabled(enable: Boolean) {

        // Enabling shows the banner again only if a container was already given and no view exists
        // yet. Disabling destroys the view and drops the reference, so the next showBanner builds
        // a fresh one.
        bannerEnabled = enable
        if (enable) {
            Log.d("MaxAdHelper", "enable banner")
            //show banner
            val container = bannerContainer
            if (container != null && bannerAdView == null) {
                showBanner(container)
            }
        } else {

            Log.d("MaxAdHelper", "disable banner")
            //destroy banner
            val adView = bannerAdView
            if (adView != null) {
                adView.stopAutoRefresh()
                adView.destroy()
                bannerContainer?.let {
                    it.removeView(adView)
                    it.visibility = View.GONE
                }
            }
            bannerAdView = null
        }
    }

    /**
     * Turns interstitial, rewarded and banner ads on or off together.
     */
    fun applyAdsEnabled(enabled: Boolean) {
        interstitialEnabled = enabled
        rewardedEnabled = enabled
        setBannerEnabled(enabled)
    }

    /**
     * Returns displayed=false without showing when ads are off, when no interstitial is ready or
     * when another ad is in flight. Otherwise it suspends until the shown ad is hidden or fails to
     * display.
     */
    suspend fun showInterstitial(fragmentActivity: FragmentActivity, placement: AdPlacement): AdStatus {
        if(!interstitialEnabled) {
            Log.d("MaxAdHelper", "Failed to show interstitial because interstitial not enabled ")
            return AdStatus(false) //failed to show
        }


        if (SystemClock.elapsedRealtime() - lastInterstitialHiddenTime < 0) { //has recently shown
            Log.d("MaxAdHelper", "Not show interstitial because time period < ${0}.")
            return AdStatus(false) //failed to show
        }

        // A show attempt with nothing ready still adds a 0.0 entry to the shown-CPM history.
        if (interstitialAds.none { it.isReady }) {
            Log.d("MaxAdHelper", "Failed to show interstitial because no interstitial is ready")
            getAdsData().recordShownCpm(0.0)
            return AdStatus(false) //failed to show
        }

        //prevent multiple ads being shown altogether
        if (showing.getAndSet(true)) {
            Log.d(
                "MaxAdHelper",
                "Failed to show interstitial because other interstitial is showing"
            )
            return AdStatus(false) //failed to show
        }

        // The finally block clears `showing` however the show ends, including when the coroutine
        // is cancelled.
        try {
            clicked = false
            val fm = fragmentActivity.supportFragmentManager
            val fragment2 = AdMaskFragment()
            fm.beginTransaction().add(fragment2, null).commit()
            // Whatever the block returns, whether the early AdStatus(false) or the resumed result,
            // becomes adStat.
            val adStat = fragment2.startShowAd {
                val bundle2 = Bundle()
                bundle2.putString("TYPE", placement.toString())
                FirebaseAnalytics.getInstance(fragmentActivity).logEvent("interstitial_show", bundle2)
                AppEventsLogger.newLogger(fragmentActivity).logEvent("interstitial_show", bundle2)
                Log.d("EventLogManager", "log event interstitial_show, $bundle2")
                // show the ready interstitial with the highest loaded price
                val ad = interstitialAds.filter { it.isReady }
                    .maxByOrNull { interstitialPrices[it.adUnitId] ?: 0.0 }
                    ?: return@startShowAd AdStatus(false)
                // Stores the continuation before showing. Its callbacks then resume it with the
                // outcome.
                suspendCoroutine<AdStatus> { cont ->
                    pendingResult = cont
                    // showAd runs only once the activity's lifecycle is resumed. Until then the
                    // coroutine stays suspended.
                    fragmentActivity.lifecycleScope.launchWhenResumed {
                        ad.showAd()
                    }
                }
            }
            // lastAdStatus stores raw revenue, so it is multiplied by 1000 to match the CPM units
            // in the history. For example, revenue 0.004 is recorded as 4.0.
            getAdsData().recordShownCpm(adStat.price * 1000)
            return adStat
        } finally {
            showing.set(false)
        }
    }
    /**
     * Uses the same `showing` flag and continuation as interstitials, so a rewarded ad and an
     * interstitial cannot be in flight together.
     */
    suspend fun showRewarded():AdStatus {
        if(!rewardedEnabled) {
            //show failed but change the status as if user watched an ad
            return AdStatus(false,rewarded = true)
        }
        //prevent multiple ads being shown altogether
        if (showing.getAndSet(true)) {
            return AdStatus(false) //failed to show
        }

        clicked = false
        if (!rewardedAd.isReady) {
            // This early return happens after the flag was set, so the flag must be released here
            // too.
            showing.set(false)
            return AdStatus(false)
        }
        // Cleared before each show. onUserRewarded sets it, and onAdHidden reads it into
        // `rewarded`.
        rewardedCompleted = false
        val result = suspendCoroutine<AdStatus> { cont ->
            pendingResult = cont
            rewardedAd.showAd()
        }
        showing.set(false)
        return result

    }
    //region interface@
    override fun onAdLoaded(maxAd: MaxAd) {
        Log.d(
            "MaxAdHelper",
            "Ad loaded ${maxAd.format}, ${maxAd.adUnitId}, revenueCpm=${maxAd.revenue * 1000}, networkName=${maxAd.networkName}"
        )
        // Decides by unit id whether the callback is for an interstitial or the rewarded ad.
        // Banner loads match neither and only get logged.
        val itIndex = interstitialUnitIds.indexOf(maxAd.adUnitId)
        if (itIndex != -1) {
            interstitialLoadRetries[itIndex] = 0
            // Stored as CPM. For example, revenue 0.0025 becomes 2.5.
            interstitialPrices[maxAd.adUnitId] = maxAd.revenue * 1000
        } else if (maxAd.adUnitId == rewardedUnitId) {
            rewardedLoadRetries = 0
            rewardedPrice = maxAd.revenue * 1000
        }

    }

    override fun onAdDisplayed(maxAd: MaxAd) {

        Log.d(
            "MaxAdHelper",
            "Ad displayed ${maxAd.format}, ${maxAd.adUnitId}, revenueCpm=${maxAd.revenue * 1000}, networkName=${maxAd.networkName}"
        )
        //region log analytics
        val impressionParameters = Bundle()
        impressionParameters.putString("ad_platform", "MAX")
        impressionParameters.putString("ad_source", maxAd.networkName)
        impressionParameters.putString("ad_format", maxAd.format.displayName)
        impressionParameters.putString("ad_unit_name", maxAd.adUnitId)
        // Revenue is logged as an event value only when it is not negative.
        if (maxAd.revenue >= 0) {
            impressionParameters.putDouble(com.google.firebase.analytics.FirebaseAnalytics.Param.VALUE, maxAd.revenue)
            impressionParameters.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CURRENCY, "USD")
        }
        analytics.logEvent("ad_impression", impressionParameters)
        //endregion
        if(maxAd.adUnitId!=bannerUnitId) lastAdStatus = AdStatus(true, price = maxAd.revenue, adUnitId = maxAd.adUnitId, networkName = maxAd.networkName)
    }

    override fun onAdClicked(maxAd: MaxAd) {
        Log.d("MaxAdHelper", "Ad clicked ${maxAd.adUnitId}")
        clicked = true
    }

    /**
     * Records the hide time, resolves the waiting show call and reloads the same unit, so a new ad
     * is loading right after each one closes.
     */
    override fun onAdHidden(maxAd: MaxAd) {
        Log.d("MaxAdHelper", "Ad hidden ${maxAd.adUnitId}")

        val itIndex = interstitialUnitIds.indexOf(maxAd.adUnitId)
        if (itIndex != -1) {
            lastInterstitialHiddenTime = SystemClock.elapsedRealtime()
           // Combines the display data from onAdDisplayed with the click seen during this show.
           val adStat = lastAdStatus.copy(clicked = clicked)
            val r = pendingResult
            pendingResult = null
            r?.resume(adStat)

            interstitialAds[itIndex].loadAd()
        } else if (maxAd.adUnitId == rewardedUnitId) {
            val adStat = lastAdStatus.copy(clicked = clicked, rewarded = rewardedCompleted)
            val r = pendingResult
            pendingResult = null
            r?.resume(adStat)
            rewardedAd.loadAd()
        }
    }

    /**
     * The delay in seconds is 5 to the power of the attempt, with the exponent capped at 5 and the
     * result capped at 120. For example, attempt 1 gives 5, attempt 2 gives 25, and attempt 3
     * gives 125, which is cut to 120.
     */
    private fun getRetryDelay(retryAttempt: Int): Float {
        val max: Float = 120f//2min
        var result = Math.pow(5.0, min(5, retryAttempt).toDouble()).toFloat()
        if (result > max) {
            result = max
        }
        return result
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {

        Log.d("MaxAdHelper", "Ad load failed $adUnitId, $error")
        val itIndex = interstitialUnitIds.indexOf(adUnitId)
        if (itIndex != -1) {
            // Incremented before the delay is computed, so the first failure waits 5 seconds.
            val retryAttempt = ++interstitialLoadRetries[itIndex]
            val retryDelay = getRetryDelay(retryAttempt)
            // Runs outside any lifecycle scope, so the retry still happens if the activity is
            // gone.
            GlobalScope.launch(Dispatchers.Main) {
                delay((retryDelay * 1000).toLong())
                // After the backoff, polls every 2 seconds until the process importance reported
                // by getMyMemoryState is one of the listed values, and only then reloads.
                while (!listOf(100,200).contains(ActivityManager.RunningAppProcessInfo().apply { ActivityManager.getMyMemoryState(this)}.importance)) {
                    delay(2000)
                }
                interstitialAds[itIndex].loadAd()
            }
        }
        else if (adUnitId == rewardedUnitId) {
            val retryAttempt = ++rewardedLoadRetries
            val retryDelay = getRetryDelay(retryAttempt)
            GlobalScope.launch(Dispatchers.Main) {
                delay((retryDelay * 1000).toLong())
                while (!listOf(100,200).contains(ActivityManager.RunningAppProcessInfo().apply { ActivityManager.getMyMemoryState(this)}.importance)) {
                    delay(2000)
                }
                rewardedAd.loadAd()
            }
        }
    }

    /**
     * Resolves any waiting show call as not displayed, then reloads the failed unit so that a
     * later show can succeed.
     */
    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        Log.d("MaxAdHelper", "Ad display failed $maxAd, error=$error")

        val adStat = AdStatus(false)
        val r = pendingResult
        pendingResult = null
        r?.resume(adStat)

        val itIndex = interstitialUnitIds.indexOf(maxAd.adUnitId)
        if(itIndex!=-1) {
            interstitialAds[itIndex].loadAd()
        } else if(maxAd.adUnitId==rewardedUnitId) {
            rewardedAd.loadAd()
        }

    }

    override fun onRewardedVideoStarted(ad: MaxAd?) {

        Log.d("MaxAdHelper", "Rewarded start ${ad?.adUnitId}")
    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {

        Log.d("MaxAdHelper", "Rewarded end ${ad?.adUnitId}")
    }

    /**
     * Only this callback marks the reward. The hide callback then reports it, even though the
     * video started and ended callbacks only log.
     */
    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward) {

        Log.d("MaxAdHelper", "Reward complete ${ad?.adUnitId}")
        rewardedCompleted = true
    }

    override fun onAdExpanded(ad: MaxAd?) {
        Log.d("MaxAdHelper", "Ad expanded ${ad?.adUnitId}")
    }

    override fun onAdCollapsed(ad: MaxAd?) {
        Log.d("MaxAdHelper", "Ad collapsed ${ad?.adUnitId}")
    }
    //endregion
}
