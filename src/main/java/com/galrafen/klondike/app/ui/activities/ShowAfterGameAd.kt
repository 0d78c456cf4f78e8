package com.galrafen.klondike.app.ui.activities

import android.view.View
import app.ads.AdPlacement

internal class ShowAfterGameAd(private val activity: GameActivity) : () -> Unit {
    override fun invoke() {
        activity.setDimCover(false)
        // Passed on as showSubscription, so only subscribed users get the subscription screen
        // after the ad.
        val showCheckbox = activity.mainApp.getBillingHelper().shouldShowAd()
        activity.displayInterstitialAd(
            AdPlacement.AFTER_GAME,
            UpgradeOrSubscribeAction(activity, showCheckbox)
        )
        activity.dimCover.visibility = View.GONE
    }
}
