/*
 * Ad-status callback that ignores the status it receives and re-enables achievement popups on the
 * entry fragment's main activity.
 */
package app.challenge

import app.ads.AdHelper
import com.galrafen.klondike.app.ui.entry.EntryFragment

class MainActivityUnfreezer(
    private val fragment: EntryFragment,
) : (AdHelper.AdStatus) -> Unit {
    override fun invoke(adStatus: AdHelper.AdStatus) {
        fragment.mainActivity.setAchievementPopupEnabled(true)
    }
}
