/*
 * Resets the helper's challenge state, refreshes the challenge UI on the main thread, then clears
 * the challengeRequested flag.
 */
package app.challenge

import com.galrafen.klondike.app.ui.entry.EntryFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EntryFragment.startChallengeTask(
    fragment: EntryFragment,
) {
    fragment.gcHelper.challengeReset()
    withContext(Dispatchers.Main) { fragment.updateChallengeUi() }
    fragment.challengeRequested.set(false)
}
