/*
 * An abstract activity base that shows achievement and earned-entry popups, shows interstitial and
 * rewarded ads and logs the shown ones, and sets up the ad SDKs. onCreate builds both popups,
 * defers their init with a post, and registers a network callback. onDestroy cancels the popups'
 * scopes, dismisses their windows and unregisters the callback. Each resume launches
 * CheckAccountCoroutine. Achievement unlocks are deduplicated through a set locked on the
 * activity, written through FirebaseDatabase, and reported to subclasses on the main thread.
 * Subclasses supply the coroutineScope that runs ad display and unlocking.
 */
package app.callbacks

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.applovin.sdk.AppLovinSdk
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galrafen.klondike.app.MainApplication
import achievement.popup.AchievementUnlockedPopup
import achievement.popup.EarnEntryPopup
import achievement.popup.PopupFadeOutListener
import achievement.popup.UnlockAchievementCoroutine
import achievement.Achievement
import achievement.Achievements as AchievementEntry
import app.ads.AdHelper
import app.ads.AdPlacement
import app.ads.RewardPlacement
import app.bootstrap.SdkInitListener
import app.daily.FirebaseDatabase
import app.fennetia.sdk.control.RewardedVideoBackInterstitialLogControl
import app.fennetia.sdk.control.RewardedVideoBackRewardedVideoLogControl
import app.gc.GcHelper
import app.network.LogInterstitialAdTask
import app.network.logRewardedAd
import app.gc.MessageDialog
import app.ui.listeners.AdsInitListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseActivityWithPopups : AppCompatActivity() {
    /**
     * Falls back to a not-displayed AdStatus(false) when mainApp.stateHelper is null, for example
     * before adInit has assigned it.
     */
    protected suspend fun requestAdResult(placement: AdPlacement): AdHelper.AdStatus {
        return mainApp.stateHelper?.showInterstitial(this, placement)
                ?: AdHelper.AdStatus(false)
    }

    /**
     * Only logs when a network appears or is lost. It is registered in onCreate and unregistered
     * in onDestroy.
     */
    class NetworkStateCallback :
            ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Log.d("BaseActivityWithPopups", "Detect network available, network($network)")
        }

        override fun onLost(network: Network) {
            Log.d("BaseActivityWithPopups", "Detect network lost. network($network)")
        }
    }

    companion object {
        const val ZERO_VALUE = 0
    }

    lateinit var achievementPopup: AchievementUnlockedPopup
    lateinit var earnEntryPopup: EarnEntryPopup
    lateinit var mainApp: MainApplication
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var gcHelper: GcHelper
    /** The "data migrated" dialog shown by [CheckAccountCoroutine], while it is open. */
    var migrationDialog: MessageDialog? = null
    /**
     * Achievements already handled during this activity's life. It is read and written from
     * coroutines, so every access holds the activity's monitor.
     */
    private val unlockedAchievements = HashSet<Achievement>()
    val networkCallback = NetworkStateCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainApp = application as MainApplication
        firebaseAnalytics = Firebase.analytics
        gcHelper = mainApp.getGcHelper()
        achievementPopup = AchievementUnlockedPopup(this)
        earnEntryPopup = EarnEntryPopup(this)
        // Posting runs both inits after the current main-thread work, so a subclass's
        // setContentView after super.onCreate has already taken effect.
        findViewById<View>(android.R.id.content)!!.post { achievementPopup.init(); earnEntryPopup.init() }

        val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val builder = NetworkRequest.Builder()
        // A request built with no extra settings, used only to observe network changes.
        val request = builder.build()
        connectivityManager.registerNetworkCallback(request, networkCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scopes are cancelled before the windows are dismissed, so pending popup coroutines
        // stop instead of touching a closing window.
        achievementPopup.scope.cancel()
        achievementPopup.popupWindow?.dismiss()
        earnEntryPopup.scope.cancel()
        earnEntryPopup.popupWindow?.dismiss()

        // Unregister network callback
        try {
            val connectivityManager =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // unregisterNetworkCallback throws IllegalArgumentException for a callback that is not
            // registered. The catch lets onDestroy finish in that case.
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: IllegalArgumentException) {
            // Do nothing if argument caused this exception
        }
    }

    override fun onResume() {
        // Runs on every resume, not just the first. Because it uses lifecycleScope, it is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch(block = CheckAccountCoroutine(this))
        super.onResume()
    }

    fun displayInterstitialAd(
            placement: AdPlacement,
            onResult: (AdHelper.AdStatus) -> Unit
    ) {
        // When interstitials are disabled or stateHelper is null, onResult is called at once with
        // a not-displayed status and no coroutine starts.
        if (mainApp.stateHelper?.interstitialEnabled != true) {
            onResult(AdHelper.AdStatus(false))
            return
        }
        coroutineScope.launch(Dispatchers.Main) {
            val result = requestAdResult(placement)
            // The caller gets the result on the main thread before any logging happens.
            onResult(result)
            if (result.displayed) {
                // Only log showed advertisements
                val bundle = Bundle()
                firebaseAnalytics.logEvent("interstitial_hidden", bundle)

                // Log the advertisement
                val client = gcHelper.gcClient
                if (client != null) {
                    // GlobalScope keeps this network log from being cancelled together with the
                    // activity's coroutineScope.
                    GlobalScope.launch(Dispatchers.IO) { LogInterstitialAdTask(client, result).run() }

                    // The click flag is sent as 1 or 0, and the price is multiplied by 1000
                    // (0.0025 becomes 2.5). A missing ad unit id or network name is sent as an
                    // empty string.
                    RewardedVideoBackInterstitialLogControl
                        .start(
                            client.context,
                            client.cookieService,
                            placement.id,
                            if (result.clicked) 1 else 0,
                            1000f * result.price.toFloat(),
                            result.adUnitId ?: "",
                            result.networkName ?: "")
                }
            }
        }
    }

    /**
     * Displays a rewarded advertisement.
     */
    fun displayRewardedAd(
            placement: RewardPlacement,
            onResult: (AdHelper.AdStatus) -> Unit
    ) {
        // Unlike interstitials, there is no enabled check here. A null stateHelper yields
        // AdStatus(false), so rewarded stays false and nothing is logged.
        coroutineScope.launch(Dispatchers.Main) {
            val result =
                    mainApp.stateHelper?.showRewarded()
                            ?: AdHelper.AdStatus(false)
            onResult(result)
            // Logging depends on rewarded, not displayed, so an ad closed before it grants a
            // reward is never logged.
            if (result.rewarded) {
                // Only log showed advertisements
                val bundle = Bundle()
                firebaseAnalytics.logEvent("rewarded_hidden", bundle)

                // Log the advertisement
                val client = gcHelper.gcClient
                if (client != null) {
                    GlobalScope.launch(Dispatchers.IO) { client.logRewardedAd(result) }
                    // Same payload as the interstitial log, with the price again scaled by 1000.
                    RewardedVideoBackRewardedVideoLogControl.start(
                            client.context,
                            client.cookieService,
                            placement.id,
                            if (result.clicked) 1 else 0,
                            result.price.toFloat() * 1000,
                            result.adUnitId ?: "",
                            result.networkName ?: "")
                }
            }
        }
    }

    /**
     * Sets whether the achievement popup is enabled.
     */
    fun setAchievementPopupEnabled(enabled: Boolean) {
        achievementPopup.ready = enabled
    }

    /**
     * Invokes onComplete directly when the popup window is not available.
     */
    fun playEarnAnimation(
            amount: Int,
            from: PointF,
            to: PointF,
            visible: Boolean,
            onComplete: () -> Unit
    ) {
        // Visibility is applied first, even when there is no popup window and no animation runs.
        val popup = earnEntryPopup
        popup.earnEntryIndicator
                .visibility =
                if (visible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        if (popup.popupWindow != null) {
            val running = popup.animatorSet
            if (running != null) {
                // Removing the listeners before cancel stops the old PopupFadeOutListener from
                // running the previous caller's onComplete on cancel or end.
                running.removeAllListeners()
                running.cancel()
            }
            popup.textEntry.text = popup.activity.getString(R.string.entry_earned, amount)
            // Resets alpha and scale, which a previous flight may have left at 0.4.
            popup.earnEntryIndicator.alpha = 0.0f
            popup.earnEntryIndicator.scaleX = 1.0f
            popup.earnEntryIndicator.scaleY = 1.0f
            popup.earnEntryIndicator.translationX = from.x
            popup.earnEntryIndicator.visibility = View.VISIBLE
            // Slide-in distance of 20dp
            val offset = (popup.activity.resources.displayMetrics.density * 20).toInt()
            val appear = AnimatorSet()
            appear.playTogether(
                    ObjectAnimator.ofFloat(popup.earnEntryIndicator, View.TRANSLATION_Y, from.y - offset, from.y),
                    ObjectAnimator.ofFloat(popup.earnEntryIndicator, View.ALPHA, 0.0f, 1.0f))
            appear.duration = 200L
            val fly = AnimatorSet()
            fly.playTogether(
                    ObjectAnimator.ofFloat(popup.earnEntryIndicator, View.TRANSLATION_X, from.x, to.x),
                    ObjectAnimator.ofFloat(popup.earnEntryIndicator, View.TRANSLATION_Y, from.y, to.y),
                    ObjectAnimator.ofFloat(popup.earnEntryIndicator, View.ALPHA, 1.0f, 0.4f),
                    ObjectAnimator.ofFloat(popup.earnEntryIndicator, View.SCALE_X, 1.0f, 0.4f),
                    ObjectAnimator.ofFloat(popup.earnEntryIndicator, View.SCALE_Y, 1.0f, 0.4f))
            fly.duration = 250L
            // In the sequence, this delay counts from the end of appear. The flight starts at 800
            // ms and ends at 1050 ms.
            fly.startDelay = 600L
            val sequence = AnimatorSet()
            sequence.playSequentially(appear, fly)
            sequence.addListener(PopupFadeOutListener(popup, onComplete))
            sequence.start()
            // Kept so that the next call can cancel this run.
            popup.animatorSet = sequence
        } else {
            // Without a popup window the caller is released at once and nothing animates.
            onComplete()
        }
    }

    suspend fun adInit() {
        // Suspends until SdkInitListener passes the AdHelper to onInitialized, then stores it on
        // the application.
        mainApp.stateHelper =
                suspendCoroutine { continuation ->
                    val helper = gcHelper
                    val onInitialized: (AdHelper) -> Unit = { result ->
                        try {
                            // A continuation can resume only once. A second callback throws
                            // IllegalStateException, which is ignored, so only the first AdHelper
                            // is used.
                            continuation.resume(result)
                        } catch (ignored: IllegalStateException) {
                        }
                    }
                    // Mobile Ads initialization is started but not awaited. Only the AppLovin
                    // callback resumes this coroutine.
                    MobileAds.initialize(this, AdsInitListener.instance)
                    val sdk = AppLovinSdk.getInstance(this)
                    sdk.setMediationProvider("max")
                    sdk.settings.setVerboseLogging(false)
                    val preferences = getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE)
                    // The user identifier is set only when both keys are stored. getString may
                    // still return null.
                    if (preferences.contains("Username") && preferences.contains("Password")) {
                        val userPreferences = getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE)
                        sdk.setUserIdentifier(userPreferences.getString("Username", null))
                    }
                    sdk.initializeSdk(SdkInitListener(onInitialized, this))
                    // Assigned right after initializeSdk is called, before initialization has
                    // completed.
                    helper.appLovinSdk = sdk
                }
    }

    private fun achievementQuit(achievement: Achievement) {
        val bundle = Bundle()
        firebaseAnalytics.logEvent("unlock_achievement", bundle)
        val popup = achievementPopup
        // Runs in the popup's scope, so onDestroy cancels it along with the popup.
        popup.scope.launch(Dispatchers.Default) { UnlockAchievementCoroutine(popup, achievement)() }
    }

    /**
     * Unlocks the given achievement.
     * @return the launched job
     */
    fun unlockAchievement(achievement: Achievement): Job {
        return coroutineScope.launch {
            // add returns false when the achievement is already present. Checking and adding under
            // one lock keeps two concurrent calls for the same achievement from both going on.
            val shouldQuit = synchronized(this@BaseActivityWithPopups) {
                !unlockedAchievements.add(achievement)
            }
            if (shouldQuit) {
                // Already checked achievement in this activity
                return@launch
            }
            val (achievementList, isUpdated) = FirebaseDatabase.setAchievementStatus(
                    achievement,
                    AchievementEntry.AchievementState.UNLOCKED)
            // The analytics event and popup fire only when the stored status actually changed.
            if (isUpdated) {
                achievementQuit(achievement)
            }

            // Add achievement to achievement cache
            for (achievementObject in achievementList) {
                // Every entry that is not LOCKED is cached, so later calls for those achievements
                // return early without touching the database.
                if (achievementObject.state != AchievementEntry.AchievementState.LOCKED) {
                    val unlocked: Achievement =
                            achievementObject.achievement
                    synchronized(this@BaseActivityWithPopups) {
                        unlockedAchievements.add(unlocked)
                    }
                }
            }
            // Subclasses receive the full returned list on the main thread, whether or not
            // anything changed.
            withContext(Dispatchers.Main) {
                onAchievementsUnlocked(achievementList)
            }
        }
    }

    /**
     * A no-op hook that subclasses override to react to the updated achievement list.
     */
    open fun onAchievementsUnlocked(lst: List<AchievementEntry>) {}

    /**
     * Runs ad display and achievement unlocking. Its dispatcher and lifetime are chosen by the
     * subclass.
     */
    abstract val coroutineScope: CoroutineScope
}
