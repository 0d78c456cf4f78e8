/*
 * Runnable for the end of a fade; it acts only for kind 1 and does nothing for any other kind.
 */
package app.challenge

import android.view.View
import com.galrafen.klondike.app.ui.entry.EntryFragment

/**
 * End action of a hint's fade-out on the entry screen: hides the faded hint. Kind 1 is the
 * "HP lost" hint (challengeLossHpHint), the only one RefreshEntryUi fades.
 */
class HintFadeEnd(private val fragment: EntryFragment, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            // GONE also frees the layout space the hint took.
            fragment.challengeLossHpHint.visibility = View.GONE
        }
    }
}
