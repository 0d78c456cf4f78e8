package app.dialog

import android.view.View
import android.widget.TextView
import android.widget.Toast.LENGTH_SHORT
import app.ads.AdHelper
import app.gc.GcHelper
import toast.ToastUtils
import com.free.klondike.classic.solitaire.easy.card.game.R

/**
 * Handles the result of a rewarded ad. When the reward was granted, gives the user extra entries,
 * shows the earned amount and hides the given views.
 *
 * Otherwise, shows a message that the ad is not available.
 */
class AdRewardHandler(
    private val gcHelper: GcHelper,
    private val fragment: GameFinishedDialog,
    private val entryLabel: TextView,
    private val hiddenViews: List<View>
) : (AdHelper.AdStatus) -> Unit {

    /**
     * Grants twice fragment.entryCount but shows three times it, e.g. a count of 5 grants 10 and
     * shows 15. The label is set empty when the fragment is detached, because getString needs an
     * attached fragment.
     */
    override fun invoke(status: AdHelper.AdStatus) {
        if (status.rewarded) {
            gcHelper.earnEntries(fragment.entryCount * 2, false)
            entryLabel.text = fragment.takeIf(GameFinishedDialog::isAdded)
                ?.getString(
                    R.string.entry_earned,
                    fragment.entryCount * 3
                ).orEmpty()
            hiddenViews.forEach { it.visibility = View.GONE }
        } else if (fragment.isAdded) {
            fragment.context?.let {
                ToastUtils.makeText(it, it.getString(R.string.message_ad_not_available), LENGTH_SHORT).show()
            }
        }
    }
}
