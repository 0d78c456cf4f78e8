/*
 * Decides whether a challenge may start and gathers its opponent data. The opponent fetch runs
 * alongside the checks, and when a check fails the function returns null while the enclosing scope
 * still waits for that fetch.
 */
package app.challenge

import com.galrafen.klondike.app.challenge.RandomOpponentParams
import com.galrafen.klondike.app.ui.entry.EntryFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import stats.ChallengeStats

internal suspend fun CoroutineScope.startGameTask(
    playerState: ChallengeStats,
    fragment: EntryFragment,
): Triple<RandomOpponentParams, String, String>? {
    // Opponent params are fetched while the entry checks run
    val params = async { fragment.gcHelper.challengeParamAndUsername(playerState.rank) }
    // checkFreeEntry is consulted only from stage 3 on; earlier stages go straight to
    // challengeStartPre.
    if (playerState.stage >= 3 && !fragment.checkFreeEntry()) {
        return null
    }
    if (!fragment.gcHelper.challengeStartPre()) {
        return null
    }
    return params.await()
}
