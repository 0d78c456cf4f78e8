package leaderboard

import com.galrafen.klondike.app.ui.leaderboard.LeaderboardFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Changes the username through [LeaderboardFragment.changeUsername] when launched as a block.
 */
class ChangeUsernameContinuation(
    val fragment: LeaderboardFragment,
    val username: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.changeUsername(username)
    }
}
