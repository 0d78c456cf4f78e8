package app.callbacks

import app.daily.DbGameInfo
import com.galrafen.klondike.app.ui.activities.GameActivity
import kotlinx.coroutines.Deferred

/**
 * Passes the Deferred on without awaiting it here; the ID's resolution is left to the activity.
 */
suspend fun addGameCoroutine(activity: GameActivity, dbGameInfo: DbGameInfo, dbIdAsync: Deferred<Long>
) {
    // add the game record for the server
    activity.addGameRecordForServer(dbGameInfo, dbIdAsync)
}
