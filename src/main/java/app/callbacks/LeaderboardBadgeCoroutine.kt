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
