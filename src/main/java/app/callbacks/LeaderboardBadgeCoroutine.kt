package app.callbacks

import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun leaderboardBadgeCoroutine(activity: MainActivity) {
    // check if we need to show the leaderboard badge
    val displayRankBadge = LocalDatabase.sharedPref.getBoolean("displayRankBadge", false)
    // The badge view is touched only on Main; the preference read stays on the caller's
    // dispatcher.
    withContext(Dispatchers.Main) {
        activity.leaderboardBadge.setVisible(displayRankBadge)
    }
}

/**
 * leaderboardBadgeCoroutine(activity) as the launch block ResultHandler starts; the continuation
 * argument of the decompiled call is not used.
 */
class LeaderboardBadgeCoroutine(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") continuation: kotlin.coroutines.Continuation<*>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = leaderboardBadgeCoroutine(activity)
}
