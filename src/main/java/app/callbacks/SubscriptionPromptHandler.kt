/*
 * Reacts to an ad status. A game time of at least one minute unlocks an achievement. An ad that
 * was displayed opens the subscription screen, but only while billing still says ads should show.
 */
package app.callbacks

import android.content.Intent
import achievement.Achievement
import app.ads.AdHelper
import com.galrafen.klondike.app.ui.activities.GameActivity
import com.galrafen.klondike.app.ui.activities.SubscriptionActivity

class SubscriptionPromptHandler(
    private val elapsedMillis: Long,
    private val activity: GameActivity
) : (AdHelper.AdStatus) -> Unit {
    override fun invoke(adStatus: AdHelper.AdStatus) {
        // 60_000 ms is 60 seconds. For example, 59_999 unlocks nothing.
        if (elapsedMillis >= 60_000L) {
            activity.unlockAchievement(Achievement.RESET_60_SECS)
        }
        if (adStatus.displayed && activity.mainApp.getBillingHelper().shouldShowAd()) {
            val intent = Intent(activity, SubscriptionActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // The extra asks the subscription screen to show its checkbox.
                putExtra("showCheckbox", true)
            }
            activity.subscriptionLauncher.launch(intent, null)
        }
    }
}
