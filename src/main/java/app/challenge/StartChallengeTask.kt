package app.challenge

import com.galrafen.klondike.app.ui.entry.EntryFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartChallengeTask(
    private val fragment: EntryFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    fragment.gcHelper.challengeReset()
    withContext(Dispatchers.Main) { fragment.updateChallengeUi() }
    // Cleared only after the main-thread UI update has finished.
    fragment.challengeRequested.set(false)
}
}
