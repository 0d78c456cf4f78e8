/*
 * Starts a rewarded ad tagged DOUBLE_ENTRY and gives AdRewardHandler the helper, dialog, label and
 * views it needs; the click itself grants nothing.
 */
package app.dialog

import android.view.View
import android.widget.TextView
import app.ads.RewardPlacement
import app.callbacks.BaseActivityWithPopups
import app.gc.GcHelper

/**
 * The game-finished dialog's double-entry button: plays a rewarded ad and lets [AdRewardHandler]
 * grant the extra entries, update [entryLabel] and hide [hiddenViews].
 */
class DoubleEntryClickListener(
    private val activity: BaseActivityWithPopups,
    private val gcHelper: GcHelper,
    private val fragment: GameFinishedDialog,
    private val entryLabel: TextView,
    private val hiddenViews: List<View>
) : View.OnClickListener {
    override fun onClick(v: View) {
        // A new handler is built on every click, so each ad watch is handled with the views held
        // at that moment.
        activity.displayRewardedAd(
            RewardPlacement.DOUBLE_ENTRY,
            AdRewardHandler(gcHelper, fragment, entryLabel, hiddenViews)
        )
    }
}
