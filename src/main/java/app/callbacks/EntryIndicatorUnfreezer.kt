/*
 * A no-argument callback that clears the freeze flag on the game activity's entry indicator.
 */
package app.callbacks

import com.galrafen.klondike.app.ui.activities.GameActivity

class EntryIndicatorUnfreezer(private val activity: GameActivity) : () -> Unit {
    override fun invoke() {
        activity.entryIndicator.freeze = false
    }
}
