/*
 * A Runnable that, when run, only calls back into the fragment it holds; the fragment stays
 * referenced until the runnable runs or is dropped.
 */
package entry

import com.galrafen.klondike.app.ui.entry.EntryFragment

/**
 * Posted on the entry screen's wins progress once it is laid out: refreshes the challenge UI, so
 * the progress scrolls to the current step now that item positions are known. Kind 0 is the only
 * kind.
 */
class ProgressRunnable(private val fragment: EntryFragment, private val kind: Int) : Runnable {
    override fun run() {
        fragment.updateChallengeUi()
    }
}
