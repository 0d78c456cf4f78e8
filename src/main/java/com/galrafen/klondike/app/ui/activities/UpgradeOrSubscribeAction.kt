/*
 * Callback given an ad status: without free play it passes a TicketShortageHandler to
 * gcHelper.recommendOtherGames; otherwise it deducts a ticket to start a new game and, when
 * showSubscription is set, launches SubscriptionActivity with no animation and the showCheckbox
 * extra set to true.
 */
package com.galrafen.klondike.app.ui.activities

import android.content.Intent
import app.ads.AdHelper

internal class UpgradeOrSubscribeAction(private val activity: GameActivity, private val showSubscription: Boolean) :
    (AdHelper.AdStatus) -> Unit {
    override fun invoke(adStatus: AdHelper.AdStatus) {
        if (!activity.gcHelper.hasFreePlay()) {
            activity.gcHelper.recommendOtherGames(
                activity,
                TicketShortageHandler(activity)
            )
        } else {
            activity.gcHelper.deductTicketToStartNewGame()
            if (showSubscription) {
                val intent = Intent(activity, SubscriptionActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    putExtra("showCheckbox", true)
                }
                activity.subscriptionLauncher.launch(intent, null)
            }
        }
    }
}
