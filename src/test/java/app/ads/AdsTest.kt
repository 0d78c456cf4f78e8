/*
 * Drives the app through AppHost and checks where ads appear: the main-screen banner, the
 * interstitial on a game reset with its remove-ads prompt, refusal of overlapping interstitials,
 * no ads for a subscriber, and the rewarded undo with and without fill. main() reaches
 * MainActivity with the guide marked finished. game() enters a game and waits until input is
 * unblocked. logs() reads the ad log paths the host's game server recorded.
 */
package app.ads

import android.view.View
import android.view.ViewGroup
import callbacks.PurchasesUpdatedCallback
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.applovin.mediation.ads.MaxRewardedAd
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.GameActivity
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.activities.SplashActivity
import com.galrafen.klondike.app.ui.activities.SubscriptionActivity
import androidx.lifecycle.lifecycleScope
import host.AppHost
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Ads at their places: banner, interstitial after a reset (and its remove-ads prompt), rewarded undo. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val host = AppHost()

    /**
     * MaxRewardedAd.noFill is shared across tests and one test sets it, so it is reset here along
     * with stopping the host.
     */
    @After fun tearDown() {
        host.stop()
        MaxRewardedAd.noFill = false
    }

    private fun main(): MainActivity {
        host.launch(SplashActivity::class.java)
        val main = host.runUntil(60_000) { it is MainActivity } as MainActivity
        // commit writes the flag synchronously; one idle second follows before any click.
        LocalDatabase.sharedPref.edit().putBoolean("guideFinished", true).commit()
        host.runUntil(1_000) { false }
        return main
    }

    private fun game(main: MainActivity): GameActivity {
        main.findViewById<View>(R.id.buttonEnterGame)!!.performClick()
        val game = host.runUntil(20_000) { it is GameActivity } as GameActivity
        // Clicks on the game are ignored while input is blocked, so the helper returns only after
        // it unblocks.
        host.runUntil(15_000) { !game.gameArea.isInputBlocked }
        return game
    }

    private fun logs() = host.game.adLogs.map { it.path }

    @Test fun bannerShowsAndResetInterstitialIsLoggedThenItsPromptSnoozes14Days() {
        val main = main()
        assertEquals(1, main.findViewById<ViewGroup>(R.id.adBanner)!!.childCount)
        // The third ad of the 22-hour window brings the remove-ads prompt.
        LocalDatabase.sharedPref.edit().putLong("adGameTime", System.currentTimeMillis() + 3_600_000).putInt("adGameCount", 2).commit()
        game(main).findViewById<View>(R.id.buttonReset)!!.performClick()
        val sub = host.runUntil(10_000) { it is SubscriptionActivity }!!
        host.runUntil(15_000) { logs().isNotEmpty() }
        // Exactly one entry is logged: the interstitial's, not a rewarded one.
        assertEquals(listOf("rewarded_video/back_interstitial_log"), logs())
        // The test ticks the checkbox, then presses the first subscribe button. It expects a
        // return to GameActivity, a 14-day snooze and no ads afterwards.
        sub.findViewById<View>(R.id.subscribeCheckBox)!!.performClick()
        sub.findViewById<View>(R.id.subscribeButton1)!!.performClick()
        host.runUntil(15_000) { it is GameActivity }
        val snoozedFor = LocalDatabase.sharedPref.getLong("adRemoveNextTime", 0) - System.currentTimeMillis()
        // 14 days in milliseconds, with one minute allowed for the time the flow took.
        assertEquals(14 * 86_400_000.0, snoozedFor.toDouble(), 60_000.0)
        assertFalse(main.mainApp.getBillingHelper().shouldShowAd())
    }

    @Test fun requestsWhileAnInterstitialShowsAreRefused() {
        val game = game(main())
        val helper = game.mainApp.stateHelper!!
        // Three overlapping requests are launched together; only the first may display.
        val results = (1..3).map { game.lifecycleScope.async { helper.showInterstitial(game, AdPlacement.RESET_GAME) } }
        host.runUntil(15_000) { results.all { it.isCompleted } }
        // A request counts as displayed only if it completed, so one still running at the timeout
        // reads as false.
        assertEquals(listOf(true, false, false), results.map { it.isCompleted && it.getCompleted().displayed })
    }

    @Test fun aSubscriberGetsNoInterstitial() {
        val main = main()
        // A purchased, acknowledged ad_remove_3 purchase, fed straight to the billing callback
        // with response code 0 (OK).
        val purchase = Purchase("""{"orderId":"GPA.1","productId":"ad_remove_3","purchaseTime":1,"purchaseState":0,"purchaseToken":"t","acknowledged":true}""", "sig")
        PurchasesUpdatedCallback(main.mainApp.getBillingHelper())
            .onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), mutableListOf(purchase))
        // The banner is hidden as soon as the purchase update arrives.
        assertEquals(View.GONE, main.findViewById<View>(R.id.adBanner)!!.visibility)
        game(main).findViewById<View>(R.id.buttonReset)!!.performClick()
        // Three idle seconds give any interstitial time to log; none may.
        host.runUntil(3_000) { false }
        assertEquals(emptyList<String>(), logs())
    }

    @Test fun undoWithoutFreeUndosPlaysARewardedAdAndLogsIt() {
        val game = game(main())
        // With no free undos left, undo has to go through the rewarded ad.
        game.freeUndoCount = 0
        game.findViewById<View>(R.id.buttonUndo)!!.performClick()
        host.runUntil(15_000) { logs().isNotEmpty() }
        assertEquals(listOf("rewarded_video/back_rewarded_video_log"), logs())
    }

    @Test fun anUnavailableRewardedAdGivesItsMessage() {
        MaxRewardedAd.noFill = true
        val game = game(main())
        game.freeUndoCount = 0
        game.findViewById<View>(R.id.buttonUndo)!!.performClick()
        host.runUntil(1_000) { false }
        // The player gets the not-available toast and nothing is logged.
        assertEquals(game.getString(R.string.message_ad_not_available), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), logs())
    }
}
