package com.galrafen.klondike.app.ui.activities

import android.view.View
import app.ads.AdPlacement

internal class ShowAfterGameAd(private val activity: GameActivity) : () -> Unit {
    override fun invoke() {
        activity.setDimCover(false)
        // Passed on as showSubscription, so only users who still see ads get the subscription
        // screen after the ad.
        val showSubscription = activity.mainApp.getBillingHelper().shouldShowAd()
        activity.displayInterstitialAd(
            AdPlacement.AFTER_GAME,
            UpgradeOrSubscribeAction(activity, showSubscription)
        )
        activity.dimCover.visibility = View.GONE
    }
}
